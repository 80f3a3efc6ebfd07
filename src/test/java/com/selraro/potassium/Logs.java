/*
 * Runs an action with System.err pointed at a buffer and returns what was written as UTF-8 text.
 * The old stream is put back even if the action throws. System.err is process-wide, so anything
 * other threads write in that time is captured too.
 */
package com.selraro.potassium;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** What the mod logs (slf4j-simple writes to System.err) while an action runs. */
final class Logs {
    private Logs() {}

    static String during(Runnable action) {
        PrintStream original = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setErr(original);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
