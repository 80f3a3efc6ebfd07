/*
 * Tracks whether each optional platform feature may be used. A feature's state only moves away
 * from UNTESTED, never back, and disable can also turn an enabled feature off. isAvailable probes
 * a feature lazily on its first query, checking the OS, CPU architecture, native symbols, the
 * incubator Vector API or the live OpenGL version. The backend notifications must arrive before GL
 * features are queried, because a GL probe run earlier sees no context and records DISABLED for
 * good.
 */
package com.selraro.potassium.platform;

import com.selraro.potassium.PotassiumInit;

import java.lang.foreign.SymbolLookup;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.lwjgl.opengl.GL11;

public final class PlatformFeatures {

    public enum Feature {
        VECTOR_API,
        MACOS_QOS_THREADS,
        MACOS_MEMORY_PRESSURE,
        GL_STATE_CACHE,
        GL_COMPUTE_PARTICLES,
        METAL_COMPUTE,
        UNIFIED_MEMORY_HINT
    }

    private enum State { UNTESTED, ENABLED, DISABLED }

    /**
     * Every feature starts as UNTESTED, and afterwards only probe and disable write to this map.
     */
    private static final Map<Feature, State> STATES = new EnumMap<>(Feature.class);
    static {
        for (Feature f : Feature.values()) STATES.put(f, State.UNTESTED);
    }

    /**
     * Set by whichever notify method ran last, which keeps the two flags mutually exclusive. Both
     * stay false until either method is called.
     */
    private static volatile boolean glContextReady = false;
    private static volatile boolean nonOpenGlBackendReady = false;
    private static volatile String detectedBackendName = "UNKNOWN";

    /**
     * Returns the cached verdict, or runs the probe once for an untested feature, after which that
     * verdict sticks.
     */
    public static boolean isAvailable(Feature feature) {
        State state = STATES.get(feature);
        return switch (state) {
            case ENABLED   -> true;
            case DISABLED  -> false;
            case UNTESTED  -> probe(feature);
        };
    }

    /**
     * Logs only on the first disable, so repeated runtime failures do not flood the log.
     */
    public static void disable(Feature feature, String reason) {
        if (STATES.get(feature) != State.DISABLED) {
            PotassiumInit.LOGGER.warn("[Potassium] Disabling {} — {}", feature.name(), reason);
            STATES.put(feature, State.DISABLED);
        }
    }

    public static void notifyGLContextReady() {
        glContextReady = true;
        nonOpenGlBackendReady = false;
        detectedBackendName = "OPENGL";
        PotassiumInit.LOGGER.debug("[Potassium] GL context ready");
        // Probed eagerly now that the context flag is set. Probing either feature before this call
        // would already have recorded DISABLED, and that probe call would then just return it.
        probe(Feature.GL_COMPUTE_PARTICLES);
        probe(Feature.GL_STATE_CACHE);
    }

    public static void notifyNonOpenGlBackendReady(String backendName) {
        glContextReady = false;
        nonOpenGlBackendReady = true;
        detectedBackendName = (backendName == null || backendName.isBlank()) ? "UNKNOWN" : backendName;
        // disable overwrites any state, so a feature probed as ENABLED under an earlier OpenGL
        // notification is switched off as well.
        disable(Feature.GL_STATE_CACHE, "non-OpenGL backend detected: " + detectedBackendName);
        disable(Feature.GL_COMPUTE_PARTICLES, "non-OpenGL backend detected: " + detectedBackendName);
    }

    public static boolean isOpenGLBackendReady() { return glContextReady; }
    public static boolean isNonOpenGLBackendReady() { return nonOpenGlBackendReady; }
    public static String detectedBackendName() { return detectedBackendName; }

    // A system property override wins; otherwise the first preferredGraphicsBackend line in options.txt decides.
    public static boolean isConfiguredForVulkanBackend() {
        String override = System.getProperty("potassium.graphics.backend", "").trim();
        if (!override.isEmpty()) {
            // For example, -Dpotassium.graphics.backend=Vulkan returns true without reading
            // options.txt.
            return override.equalsIgnoreCase("vulkan");
        }
        try {
            Path options = FabricLoader.getInstance()
                    .getGameDir().resolve("options.txt");
            if (!Files.isRegularFile(options)) return false;
            for (String line : Files.readAllLines(options)) {
                String t = line.trim().toLowerCase(Locale.ROOT);
                // Only the first matching line counts. For example,
                // preferredGraphicsBackend:vulkan yields true, while a missing file, an unreadable
                // file or a file without such a line yields false.
                if (t.startsWith("preferredgraphicsbackend:")) {
                    return t.contains("vulkan");
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Mirrors the Vulkan check: when the property override is set, any value other than opengl or
     * open_gl returns false without reading options.txt.
     */
    public static boolean isConfiguredForOpenGLBackend() {
        String override = System.getProperty("potassium.graphics.backend", "").trim();
        if (!override.isEmpty()) {
            return override.equalsIgnoreCase("opengl") || override.equalsIgnoreCase("open_gl");
        }
        try {
            Path options = FabricLoader.getInstance()
                    .getGameDir().resolve("options.txt");
            if (!Files.isRegularFile(options)) return false;
            for (String line : Files.readAllLines(options)) {
                String t = line.trim().toLowerCase(Locale.ROOT);
                if (t.startsWith("preferredgraphicsbackend:")) {
                    // The line is already lower-cased, so OpenGL, OPEN_GL and Open GL all match.
                    return t.contains("opengl") || t.contains("open_gl") || t.contains("open gl");
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    public static boolean isMacOS() { return SystemPropertyCache.isMacOS(); }
    public static boolean isMacOSAArch64() { return SystemPropertyCache.isMacOS() && SystemPropertyCache.isAArch64(); }
    public static boolean isWindows() { return SystemPropertyCache.isWindows(); }
    public static boolean isLinux() { return SystemPropertyCache.isLinux(); }

    /**
     * Synchronized so that concurrent first queries run a feature's probe only once. The state is
     * re-read inside the lock because another thread may have settled it meanwhile.
     */
    private static synchronized boolean probe(Feature feature) {
        State current = STATES.get(feature);
        if (current != State.UNTESTED) return current == State.ENABLED;

        boolean result = false;
        try {
            result = switch (feature) {
                case VECTOR_API          -> probeVectorAPI();
                case MACOS_QOS_THREADS   -> probeMacOSQoS();
                case MACOS_MEMORY_PRESSURE -> probeMacOSMemoryPressure();
                case GL_STATE_CACHE      -> probeGLStateCache();
                case GL_COMPUTE_PARTICLES -> probeGLCompute();
                case METAL_COMPUTE       -> probeMetal();
                case UNIFIED_MEMORY_HINT -> probeUnifiedMemory();
            };
        } catch (Throwable t) {
            PotassiumInit.LOGGER.debug("[Potassium] Probe for {} threw: {}", feature.name(), t.getMessage());
            result = false;
        }

        STATES.put(feature, result ? State.ENABLED : State.DISABLED);
        PotassiumInit.LOGGER.debug("[Potassium] Feature {} → {}", feature.name(), result ? "ENABLED" : "DISABLED");
        return result;
    }

    /**
     * Uses reflection, so this class loads even without the jdk.incubator.vector module. The probe
     * passes only if both classes resolve and a one-vector load and add both succeed.
     */
    private static boolean probeVectorAPI() {
        try {
            Class<?> floatVectorClass = Class.forName("jdk.incubator.vector.FloatVector");
            Class<?> speciesClass = Class.forName("jdk.incubator.vector.VectorSpecies");
            Object species = floatVectorClass.getField("SPECIES_PREFERRED").get(null);
            float[] a = new float[(int) speciesClass.getMethod("length").invoke(species)];
            Object v = floatVectorClass.getMethod("fromArray", speciesClass, float[].class, int.class)
                    .invoke(null, species, a, 0);
            floatVectorClass.getMethod("add", float.class).invoke(v, 1.0f);
            return true;
        } catch (Throwable t) {
            PotassiumInit.LOGGER.debug("[Potassium] Vector API not available: {}", t.getMessage());
            return false;
        }
    }

    private static boolean probeMacOSQoS() {
        if (!isMacOSAArch64()) return false;
        try {
            // Searches the libraries loaded by this class loader, and the probe passes only when
            // the symbol is found there.
            SymbolLookup lookup = SymbolLookup.loaderLookup();
            return lookup.find("pthread_set_qos_class_self_np").isPresent();
        } catch (Throwable t) {
            return false;
        }
    }

    private static boolean probeMacOSMemoryPressure() {
        if (!isMacOS()) return false;
        try {
            SymbolLookup lookup = SymbolLookup.loaderLookup();
            return lookup.find("dispatch_source_create").isPresent();
        } catch (Throwable t) { return false; }
    }

    /**
     * Has no query of its own and mirrors the backend flags at the moment of probing.
     */
    private static boolean probeGLStateCache() {
        return glContextReady && !nonOpenGlBackendReady;
    }

    // Compute shaders need OpenGL 4.3 or newer.
    private static boolean probeGLCompute() {
        // macOS is excluded before any GL query, whatever version it reports.
        if (isMacOS()) return false;
        if (!glContextReady || nonOpenGlBackendReady) return false;
        try {
            String version = GL11.glGetString(GL11.GL_VERSION);
            if (version == null) return false;
            // Splits on dots and whitespace. For example, "4.6.0 Core" gives major 4 and minor 6
            // and passes, and "3.3 Core" fails. A string with no minor part throws and is caught
            // as false.
            String[] parts = version.trim().split("[.\\s]");
            int major = Integer.parseInt(parts[0]);
            int minor = Integer.parseInt(parts[1]);
            return major > 4 || (major == 4 && minor >= 3);
        } catch (Throwable t) { return false; }
    }

    private static boolean probeMetal() {
        if (!isMacOS()) return false;
        try {
            SymbolLookup lookup = SymbolLookup.loaderLookup();
            return lookup.find("MTLCreateSystemDefaultDevice").isPresent();
        } catch (Throwable t) { return false; }
    }

    /**
     * True on every macOS aarch64 system, judged from the OS and architecture alone with no native
     * check.
     */
    private static boolean probeUnifiedMemory() { return isMacOSAArch64(); }
}
