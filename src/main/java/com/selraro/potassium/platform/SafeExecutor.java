/*
 * Runs the optimised path when its feature is available and the fallback otherwise, verifying the
 * fallback before either runs. Any throw from the optimised path disables the feature, so later
 * calls go straight to the fallback.
 */
package com.selraro.potassium.platform;

import java.util.function.Supplier;

public final class SafeExecutor {

    private SafeExecutor() {}

    public static <T> T run(PlatformFeatures.Feature feature,
                             Supplier<T> optimised,
                             Supplier<T> fallback) {
        FallbackVerifier.ensureVerified(feature, fallback);

        if (!PlatformFeatures.isAvailable(feature)) {
            return fallback.get();
        }

        try {
            return optimised.get();
        } catch (Throwable t) {
            PlatformFeatures.disable(feature, "runtime failure: " + t.getMessage());
            return fallback.get();
        }
    }

    /**
     * Adapts Runnables to the Supplier overload, with both lambdas returning null.
     */
    public static void run(PlatformFeatures.Feature feature,
                            Runnable optimised, Runnable fallback) {
        run(feature,
                () -> { optimised.run(); return null; },
                () -> { fallback.run(); return null; });
    }
}
