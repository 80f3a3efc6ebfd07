/*
 * Writes one info log entry that lists every super-resolution algorithm with its availability
 * state and reason, followed by the configured preference and its status line. A volatile flag
 * makes later calls return at once.
 */
package com.selraro.potassium.optimise.render.superresolution;

import com.selraro.potassium.PotassiumInit;
import com.selraro.potassium.settings.PotassiumConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Logs the super-resolution capability map once.
 */
@Environment(EnvType.CLIENT)
public final class SuperResolutionDiagnostics {
    private static volatile boolean logged;

    private SuperResolutionDiagnostics() {
    }

    public static void logOnce() {
        if (logged) {
            return;
        }
        // The flag is set before the message is built, so if building it throws, later calls still
        // skip logging.
        logged = true;

        StringBuilder builder = new StringBuilder("[Potassium] Super resolution capability map:");
        // Each line reads " - name: STATE (reason)", in the enum's declaration order.
        for (SuperResolutionAlgorithm algorithm : SuperResolutionAlgorithm.values()) {
            SuperResolutionAvailability availability = algorithm.availability();
            builder.append(System.lineSeparator())
                .append(" - ")
                .append(algorithm.displayName())
                .append(": ")
                .append(availability.state())
                .append(" (")
                .append(availability.reason())
                .append(')');
        }
        PotassiumConfig config = PotassiumConfig.get();
        builder.append(System.lineSeparator())
            .append(" - Selected preference: ")
            .append(config.superResolutionDisplayName())
            .append(" (")
            .append(config.superResolutionStatusLine())
            .append(')');

        PotassiumInit.LOGGER.info(builder.toString());
    }
}
