/*
 * Global generation number; after invalidate, earlier current() values no longer match.
 */
package com.selraro.potassium.optimise;

public final class TextCacheEpoch {
    private static volatile int epoch;

    private TextCacheEpoch() {}

    public static int current() { return epoch; }

    public static void invalidate() { epoch++; }
}
