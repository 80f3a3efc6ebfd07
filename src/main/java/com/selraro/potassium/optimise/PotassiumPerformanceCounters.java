/*
 * Keeps static tallies of optimisation events for the session. Callers bump one counter through
 * its matching record method, and sessionLines turns the current values into display text with a
 * header line first. Nothing here resets the counters.
 */
package com.selraro.potassium.optimise;

public final class PotassiumPerformanceCounters {
    private static long textCacheHits;
    private static long mapUpdatesSkipped;
    private static long particleTicksSkipped;
    private static long particleLightHits;
    private static long upscaledFrames;

    private PotassiumPerformanceCounters() {}

    public static void recordTextCacheHit() { textCacheHits++; }
    public static void recordMapUpdateSkipped() { mapUpdatesSkipped++; }
    public static void recordParticleTickSkipped() { particleTicksSkipped++; }
    public static void recordParticleLightHit() { particleLightHits++; }
    public static void recordUpscaledFrame() { upscaledFrames++; }

    /**
     * Reads each counter once when called, so the lines are a snapshot; later increments need
     * another call.
     */
    public static String[] sessionLines() {
        return new String[]{
                "Session counters (not an FPS benchmark):",
                "Text/layout cache hits: " + textCacheHits,
                "Map updates skipped: " + mapUpdatesSkipped,
                "Cosmetic particle ticks skipped: " + particleTicksSkipped,
                "Particle light lookups reused: " + particleLightHits,
                "Lower-resolution world frames upscaled: " + upscaledFrames
        };
    }
}
