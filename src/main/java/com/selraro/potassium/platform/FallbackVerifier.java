/*
 * Runs each feature's fallback once as a trial before the feature is used, and disables the
 * feature through PlatformFeatures when that fallback throws.
 */
package com.selraro.potassium.platform;

import com.selraro.potassium.PotassiumInit;

import java.util.EnumSet;
import java.util.Set;
import java.util.function.Supplier;

public final class FallbackVerifier {

    /**
     * Holds the features whose fallback has already been tried, whether it passed or failed, so
     * each fallback is invoked here at most once.
     */
    private static final Set<PlatformFeatures.Feature> VERIFIED =
            EnumSet.noneOf(PlatformFeatures.Feature.class);

    private FallbackVerifier() {}

    public static synchronized <T> void ensureVerified(PlatformFeatures.Feature feature,
                                                        Supplier<T> fallback) {
        if (VERIFIED.contains(feature)) return;

        try {
            // Calls the fallback for real, so its side effects happen here in addition to any
            // later use by the caller.
            fallback.get();
            VERIFIED.add(feature);
            PotassiumInit.LOGGER.debug(
                    "[Potassium] Fallback for {} verified OK", feature.name());
        } catch (Throwable t) {
            PotassiumInit.LOGGER.error(
                    "[Potassium] FALLBACK for {} is broken: {}. "
                    + "Feature will be entirely skipped to avoid crashes.",
                    feature.name(), t.getMessage());
            PlatformFeatures.disable(feature, "fallback broken: " + t.getMessage());
            // Recorded even on failure so the broken fallback is not rerun on later calls.
            VERIFIED.add(feature);
        }
    }

}
