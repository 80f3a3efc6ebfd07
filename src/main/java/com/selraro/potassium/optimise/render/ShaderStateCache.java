/*
 * Caches OpenGL uniform locations per program and name, and the last int or float sent to each
 * location, so repeated lookups and unchanged uploads skip the GL call. configure sets the mode
 * and entry limit, and empties all three maps when either one changes. shouldCache decides on
 * every call whether the maps are used; for some modes that depends on an Iris shader pack,
 * detected through reflection and then reused for a second. The three maps are access-ordered
 * LinkedHashMaps that share the cap maxEntries and evict independently, and every map access
 * happens under the class lock.
 */
package com.selraro.potassium.optimise.render;

import com.selraro.potassium.settings.ShaderCacheMode;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.opengl.GL20;

@Environment(EnvType.CLIENT)
public final class ShaderStateCache {
    /**
     * Results of the Iris probe are reused for this long (one second) before shaderPackActive
     * calls the API again.
     */
    private static final long SHADER_PACK_PROBE_INTERVAL_NANOS = 1_000_000_000L;

    /**
     * Bounds that normalizeEntryLimit clamps an enabled mode's limit into.
     */
    private static final int MIN_ENTRIES = 32;
    private static final int MAX_ENTRIES = 4_096;

    private static ShaderCacheMode mode = ShaderCacheMode.OFF;
    /**
     * Shared cap for all three maps; removeEldestEntry reads it on every put, and configure sets
     * it to 0 for a disabled mode.
     */
    private static int maxEntries = ShaderCacheMode.OFF.defaultEntryLimit();

    private static final Map<UniformKey, Integer> UNIFORM_LOCATIONS = newUniformLocationCache();
    /**
     * Keyed by the program id in the high 32 bits and the uniform location in the low 32 bits; see
     * uniform1i.
     */
    private static final Map<Long, Integer> LAST_INT_VALUES = newValueCache();
    private static final Map<Long, Float> LAST_FLOAT_VALUES = newValueCache();

    /**
     * Both probe fields are volatile and are written without the lock, so two callers that arrive
     * together can both run the probe.
     */
    private static volatile long lastShaderPackProbeNanos;
    private static volatile boolean lastShaderPackActive;

    private ShaderStateCache() {}

    /**
     * A null mode counts as OFF, and the limit is normalized before the comparison, so repeated
     * calls with equivalent settings keep the existing entries.
     */
    public static synchronized void configure(ShaderCacheMode requestedMode, int requestedMaxEntries) {
        ShaderCacheMode nextMode = requestedMode == null ? ShaderCacheMode.OFF : requestedMode;
        int nextMaxEntries = normalizeEntryLimit(nextMode, requestedMaxEntries);
        if (mode == nextMode && maxEntries == nextMaxEntries) {
            return;
        }
        mode = nextMode;
        maxEntries = nextMaxEntries;
        // Entries gathered under the old mode or limit are dropped rather than trimmed.
        clearAll();
    }

    /**
     * Returns the cached location when caching applies and otherwise queries GL directly. A null
     * name returns -1 without any GL call, and a non-positive program id skips the cache. Failed
     * lookups (-1) are cached like any other location.
     */
    public static int uniformLocation(int program, CharSequence name) {
        if (program <= 0 || name == null || !shouldCache()) {
            return name == null ? -1 : GL20.glGetUniformLocation(program, name);
        }

        // Converting to String keeps the key from changing if a mutable CharSequence such as a
        // StringBuilder is later edited.
        UniformKey key = new UniformKey(program, name.toString());
        synchronized (ShaderStateCache.class) {
            // The map is access-ordered, so even get reorders entries and must run under the lock.
            Integer cached = UNIFORM_LOCATIONS.get(key);
            if (cached != null) {
                return cached;
            }
        }

        // The GL query runs outside the lock; if two threads miss the same key, both query and the
        // later put overwrites the earlier one.
        int location = GL20.glGetUniformLocation(program, key.name());
        synchronized (ShaderStateCache.class) {
            // Rechecked because configure or the shader-pack probe may have turned caching off
            // while the query ran.
            if (shouldCache()) {
                UNIFORM_LOCATIONS.put(key, location);
            }
        }
        return location;
    }

    public static synchronized void uniform1i(int program, String name, int value) {
        // This method already holds the class lock, which is reentrant, so the synchronized blocks
        // inside uniformLocation do not block here.
        int location = uniformLocation(program, name);
        if (location < 0) {
            return;
        }
        if (!shouldCache()) {
            GL20.glUniform1i(location, value);
            return;
        }

        // Program id in the high 32 bits, uniform location in the low 32 bits.
        long key = (((long) program) << 32) ^ location;
        // The new value is stored before the comparison, so the map always holds the last
        // requested value. put returns null on first use or after an eviction.
        Integer previous = LAST_INT_VALUES.put(key, value);
        // previous is unboxed here, so this compares values rather than Integer identity; a
        // missing entry always forces an upload.
        if (previous == null || previous != value) {
            GL20.glUniform1i(location, value);
        }
    }

    public static synchronized void uniform1f(int program, String name, float value) {
        int location = uniformLocation(program, name);
        if (location < 0) {
            return;
        }
        if (!shouldCache()) {
            GL20.glUniform1f(location, value);
            return;
        }

        long key = (((long) program) << 32) ^ location;
        Float previous = LAST_FLOAT_VALUES.put(key, value);
        // Comparing bit patterns makes a repeated NaN count as unchanged, while 0.0f and -0.0f
        // count as different and are uploaded again.
        if (previous == null || Float.floatToIntBits(previous) != Float.floatToIntBits(value)) {
            GL20.glUniform1f(location, value);
        }
    }

    public static synchronized void clearProgram(int program) {
        // For program 5 the prefix is 0x0000_0005_0000_0000; every value key whose top 32 bits
        // equal it belongs to that program.
        long prefix = ((long) program) << 32;
        UNIFORM_LOCATIONS.keySet().removeIf(key -> key.program() == program);
        LAST_INT_VALUES.keySet().removeIf(key -> (key & 0xffff_ffff_0000_0000L) == prefix);
        LAST_FLOAT_VALUES.keySet().removeIf(key -> (key & 0xffff_ffff_0000_0000L) == prefix);
    }

    public static synchronized void clearAll() {
        UNIFORM_LOCATIONS.clear();
        LAST_INT_VALUES.clear();
        LAST_FLOAT_VALUES.clear();
    }

    /**
     * Counts only cached uniform locations, not the remembered int or float values.
     */
    public static synchronized int entryCount() {
        return UNIFORM_LOCATIONS.size();
    }

    public static String statusLine() {
        ShaderCacheMode currentMode = mode;
        if (!currentMode.enabled()) {
            return "Shader cache: Off. Enable Safe mode when using shader packs.";
        }

        boolean shaderPackActive = shaderPackActive();
        // Only SAFE gets a waiting message; other enabled modes are reported as active whatever
        // the probe says.
        if (currentMode == ShaderCacheMode.SAFE && !shaderPackActive) {
            return "Shader cache: Safe mode waiting for an Iris-compatible shader pack.";
        }

        String scope = currentMode == ShaderCacheMode.SAFE ? "shader-pack" : "vanilla + shader-pack";
        return "Shader cache: " + currentMode.displayName() + " active for " + scope
                + " lookups (" + entryCount() + "/" + maxEntries + " entries).";
    }

    public static boolean shaderPackActive() {
        long now = System.nanoTime();
        // Within one second of the last probe, the stored result is returned without calling Iris.
        if (now - lastShaderPackProbeNanos < SHADER_PACK_PROBE_INTERVAL_NANOS) {
            return lastShaderPackActive;
        }

        boolean active = probeIrisShaderPack();
        lastShaderPackActive = active;
        lastShaderPackProbeNanos = now;
        return active;
    }

    private static boolean shouldCache() {
        ShaderCacheMode currentMode = mode;
        // An enabled mode that does not cache without a shader pack falls through to the throttled
        // Iris probe on every call.
        return currentMode.enabled() && (currentMode.cachesWithoutShaderPack() || shaderPackActive());
    }

    /**
     * Example for an enabled mode: 10 becomes 32, 10_000 becomes 4_096, and 0 or a negative value
     * takes the mode's default before the same clamp. Disabled modes always get 0.
     */
    private static int normalizeEntryLimit(ShaderCacheMode nextMode, int requestedMaxEntries) {
        if (!nextMode.enabled()) {
            return 0;
        }
        int fallback = nextMode.defaultEntryLimit();
        int requested = requestedMaxEntries <= 0 ? fallback : requestedMaxEntries;
        return Math.max(MIN_ENTRIES, Math.min(MAX_ENTRIES, requested));
    }

    private static boolean probeIrisShaderPack() {
        try {
            // Iris is resolved by reflection, so this class loads and runs without Iris present; a
            // missing class or method, or a linkage problem, reports no shader pack.
            Class<?> apiClass = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Method getInstance = apiClass.getMethod("getInstance");
            Object api = getInstance.invoke(null);
            Method isShaderPackInUse = apiClass.getMethod("isShaderPackInUse");
            Object result = isShaderPackInUse.invoke(api);
            // Anything other than a Boolean true, including null, counts as inactive.
            return result instanceof Boolean active && active;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }

    private static Map<UniformKey, Integer> newUniformLocationCache() {
        // Access order true makes this an LRU map: each get or put moves the key to the end, and
        // the least recently used entry is dropped once the size exceeds maxEntries.
        return new LinkedHashMap<>(64, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<UniformKey, Integer> eldest) {
                return size() > maxEntries;
            }
        };
    }

    private static <T> Map<Long, T> newValueCache() {
        // The same LRU policy applies to the int and float maps; an evicted value only costs one
        // repeated upload on its next use.
        return new LinkedHashMap<>(64, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Long, T> eldest) {
                return size() > maxEntries;
            }
        };
    }

    private record UniformKey(int program, String name) {}
}
