/*
 * Lazily loads an optional native library and uses it to run the FSR2, FSR3, DLSS and XeSS
 * upscalers on the OpenGL textures of render targets. ensureLoaded runs once: it tries an explicit
 * file path from a system property, then each library name on the library path, and finalizeLoad
 * asks the library which backend ids are available. upscale passes texture ids, sizes, the quality
 * index and a running frame counter to the native entry point. After a load or dispatch failure
 * the state stays FAILED, so queries answer false and statusLine reports the stored reason.
 */
package com.selraro.potassium.optimise.render.superresolution;

import com.selraro.potassium.PotassiumInit;
import com.selraro.potassium.platform.SystemPropertyCache;
import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.textures.GpuTexture;

import java.util.EnumMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class NativeSuperResolutionBridge {

    /**
     * System property naming an absolute path to the bridge library; this path is tried before the
     * library names below.
     */
    private static final String EXPLICIT_BRIDGE_PATH_PROPERTY = "potassium.native.bridge.path";

    /**
     * UNINITIALIZED until the first ensureLoaded, then LOADED or FAILED; nothing here moves the
     * state back to UNINITIALIZED.
     */
    private enum LoadState {
        UNINITIALIZED,
        LOADED,
        FAILED
    }

    /**
     * Tried in order with System.loadLibrary, which maps each name to the platform file name and
     * searches java.library.path; the first name that loads wins.
     */
    private static final String[] LIBRARY_CANDIDATES = new String[] {
            "potassium_native_upscale",
            "potassium_native_sr"
    };

    /**
     * Integer ids the native side receives for each backend; an algorithm absent here has no
     * native path.
     */
    private static final Map<SuperResolutionAlgorithm, Integer> BACKEND_IDS = new EnumMap<>(SuperResolutionAlgorithm.class);
    /**
     * Filled during loading and read without a lock afterwards.
     */
    private static final Map<SuperResolutionAlgorithm, Boolean> BACKEND_AVAILABLE = new EnumMap<>(SuperResolutionAlgorithm.class);
    private static volatile LoadState loadState = LoadState.UNINITIALIZED;
    private static volatile String loadDetails = "native bridge has not been probed yet";
    /**
     * Incremented once per dispatch attempt and passed to the library; the first dispatch sends 0.
     */
    private static volatile long frameIndex;

    static {
        BACKEND_IDS.put(SuperResolutionAlgorithm.FSR2, 1);
        BACKEND_IDS.put(SuperResolutionAlgorithm.FSR3, 2);
        BACKEND_IDS.put(SuperResolutionAlgorithm.DLSS, 3);
        BACKEND_IDS.put(SuperResolutionAlgorithm.XESS, 4);
    }

    private NativeSuperResolutionBridge() {}

    /**
     * Triggers loading on first use. Returns true only when the library loaded and reported this
     * backend as available.
     */
    public static boolean supportsNativeBackend(SuperResolutionAlgorithm algorithm) {
        ensureLoaded();
        Integer backendId = BACKEND_IDS.get(algorithm);
        return backendId != null
                && loadState == LoadState.LOADED
                && Boolean.TRUE.equals(BACKEND_AVAILABLE.get(algorithm));
    }

    /**
     * Checks the id table only, without loading the library.
     */
    static boolean isNativeCandidate(SuperResolutionAlgorithm algorithm) {
        return BACKEND_IDS.containsKey(algorithm);
    }

    /**
     * An algorithm without an id gets a fixed message before any load attempt. Otherwise the
     * answer follows the load state, then the backend's availability; for FSR3 the library is also
     * asked about frame generation.
     */
    public static String statusLine(SuperResolutionAlgorithm algorithm) {
        Integer backendId = BACKEND_IDS.get(algorithm);
        if (backendId == null) {
            return "no native backend path is defined for this algorithm";
        }
        ensureLoaded();
        if (loadState != LoadState.LOADED) {
            return loadDetails;
        }
        if (Boolean.TRUE.equals(BACKEND_AVAILABLE.get(algorithm))) {
            if (algorithm == SuperResolutionAlgorithm.FSR3 && nativeFrameGenerationSupported()) {
                return "native backend detected (frame generation capability reported by the bridge)";
            }
            return "native backend detected";
        }
        return "native bridge loaded but this backend was not reported as available";
    }

    static boolean upscale(
            RenderTarget sourceTarget,
            RenderTarget destinationTarget,
            RenderTarget historyTarget,
            SuperResolutionAlgorithm algorithm,
            Fsr1QualityMode qualityMode,
            boolean resetHistory,
            boolean requestFrameGeneration
    ) {
        // Also performs the lazy load, and returns false once an earlier dispatch has failed.
        if (!supportsNativeBackend(algorithm)) {
            return false;
        }

        int inputColor = colorTextureId(sourceTarget);
        int outputColor = colorTextureId(destinationTarget);
        int historyColor = colorTextureId(historyTarget);
        // History and depth may be -1 when a target is absent or not an OpenGL texture; only the
        // input and output colour are required.
        int inputDepth = depthTextureId(sourceTarget);
        if (inputColor <= 0 || outputColor <= 0) {
            return false;
        }

        Integer backendId = BACKEND_IDS.get(algorithm);
        if (backendId == null) {
            return false;
        }

        try {
            // Arguments must follow the order of the native declaration at the bottom. The quality
            // mode is sent as its ordinal, so reordering Fsr1QualityMode changes what the library
            // receives.
            return nativeUpscale(
                    backendId,
                    inputColor,
                    inputDepth,
                    historyColor,
                    outputColor,
                    sourceTarget.width,
                    sourceTarget.height,
                    destinationTarget.width,
                    destinationTarget.height,
                    qualityMode.ordinal(),
                    frameIndex++,
                    resetHistory,
                    requestFrameGeneration
            );
        } catch (UnsatisfiedLinkError | RuntimeException e) {
            PotassiumInit.LOGGER.warn("[Potassium] Native super-resolution dispatch failed; falling back.", e);
            // Any dispatch error disables the bridge for the process, so later frames go straight
            // to the fallback.
            loadState = LoadState.FAILED;
            loadDetails = "native dispatch failed: " + e.getClass().getSimpleName();
            return false;
        }
    }

    public static boolean nativeFrameGenerationSupported() {
        ensureLoaded();
        if (loadState != LoadState.LOADED) {
            return false;
        }
        try {
            // Exceptions from this query are reported as false and do not mark the bridge as
            // failed.
            return nativeSupportsFrameGeneration();
        } catch (UnsatisfiedLinkError | RuntimeException e) {
            return false;
        }
    }

    /**
     * Synchronized so only one thread attempts the load. The state is set to FAILED, and every
     * backend to unavailable, before any attempt, so a load that does not succeed is never
     * retried.
     */
    private static synchronized void ensureLoaded() {
        if (loadState != LoadState.UNINITIALIZED) {
            return;
        }

        loadState = LoadState.FAILED;
        for (SuperResolutionAlgorithm algorithm : BACKEND_IDS.keySet()) {
            BACKEND_AVAILABLE.put(algorithm, false);
        }

        String explicitPath = System.getProperty(EXPLICIT_BRIDGE_PATH_PROPERTY, "").trim();
        // A blank property skips straight to the library names, and a failed explicit load falls
        // through to them as well.
        if (!explicitPath.isEmpty()) {
            try {
                System.load(explicitPath);
                finalizeLoad("loaded native bridge from explicit path");
                return;
            } catch (Throwable t) {
                loadDetails = "failed to load explicit native bridge: " + t.getClass().getSimpleName();
            }
        }

        for (String candidate : LIBRARY_CANDIDATES) {
            try {
                System.loadLibrary(candidate);
                finalizeLoad("loaded native bridge library '" + candidate + "'");
                return;
            } catch (Throwable ignored) {
            }
        }

        String os = SystemPropertyCache.OS_NAME;
        String arch = SystemPropertyCache.OS_ARCH;
        // Reached only when nothing loaded; this message replaces any explicit-path error recorded
        // above.
        loadDetails = "native bridge library not found for " + os + " / " + arch
                + " (set -" + EXPLICIT_BRIDGE_PATH_PROPERTY + "=<absolute-path> to provide one)";
    }

    private static void finalizeLoad(String details) {
        // LOADED is set before the log call below because nativeFrameGenerationSupported re-enters
        // ensureLoaded on this thread, which the reentrant lock allows. It only queries the
        // library when the state is LOADED.
        loadState = LoadState.LOADED;
        loadDetails = details;
        for (Map.Entry<SuperResolutionAlgorithm, Integer> entry : BACKEND_IDS.entrySet()) {
            boolean available = false;
            try {
                // A backend whose availability query throws is marked unavailable; this does not
                // fail the whole bridge.
                available = nativeBackendAvailable(entry.getValue());
            } catch (UnsatisfiedLinkError | RuntimeException ignored) {
                available = false;
            }
            BACKEND_AVAILABLE.put(entry.getKey(), available);
        }

        PotassiumInit.LOGGER.info(
                "[Potassium] Native SR bridge: {} | FSR2={} FSR3={} DLSS={} XeSS={} frameGen={}",
                loadDetails,
                BACKEND_AVAILABLE.get(SuperResolutionAlgorithm.FSR2),
                BACKEND_AVAILABLE.get(SuperResolutionAlgorithm.FSR3),
                BACKEND_AVAILABLE.get(SuperResolutionAlgorithm.DLSS),
                BACKEND_AVAILABLE.get(SuperResolutionAlgorithm.XESS),
                nativeFrameGenerationSupported()
        );
    }

    private static int colorTextureId(RenderTarget target) {
        // Returns the GL texture name for OpenGL-backed targets; a null target or a texture of
        // another type yields -1, which upscale treats as missing.
        if (target == null) {
            return -1;
        }
        GpuTexture color = target.getColorTexture();
        if (color instanceof GlTexture glTexture) {
            return glTexture.glId();
        }
        return -1;
    }

    private static int depthTextureId(RenderTarget target) {
        if (target == null) {
            return -1;
        }
        GpuTexture depth = target.getDepthTexture();
        if (depth instanceof GlTexture glTexture) {
            return glTexture.glId();
        }
        return -1;
    }

    /**
     * JNI entry points, resolved against the library loaded in ensureLoaded. Calling one with no
     * library bound throws UnsatisfiedLinkError, which every caller here catches.
     */
    private static native boolean nativeBackendAvailable(int backendId);
    private static native boolean nativeSupportsFrameGeneration();
    private static native boolean nativeUpscale(
            int backendId,
            int inputColor,
            int inputDepth,
            int historyColor,
            int outputColor,
            int inputWidth,
            int inputHeight,
            int outputWidth,
            int outputHeight,
            int qualityMode,
            long frameIndex,
            boolean resetHistory,
            boolean requestFrameGeneration
    );
}
