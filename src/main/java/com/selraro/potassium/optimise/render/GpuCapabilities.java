/*
 * Queries the current OpenGL context once for its vendor and renderer strings and for four feature
 * flags, then serves them from static fields. Each accessor calls probe first, so whichever query
 * comes first triggers detection. Flags are read reflectively from the LWJGL capabilities object
 * by field name, so a name that object lacks counts as unsupported. A failure during probing
 * leaves the defaults (UNKNOWN vendor, empty renderer, flags false) and still marks probing as
 * done, so it is not retried.
 */
package com.selraro.potassium.optimise.render;

import com.selraro.potassium.PotassiumInit;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;

/**
 * Conditional GPU capability probing.
 *
 * <p>These probes expose mechanically-equivalent optimisations only when the
 * driver advertises the required contract.  Callers must keep a legacy
 * fallback.</p>
 */
@Environment(EnvType.CLIENT)
public final class GpuCapabilities {

    public enum Vendor { NVIDIA, AMD, INTEL, UNKNOWN }

    private static volatile boolean probed;
    private static Vendor vendor = Vendor.UNKNOWN;
    private static String renderer = "";
    private static boolean directStateAccess;
    private static boolean bufferStorage;
    private static boolean multiDrawIndirect;
    private static boolean meshShaders;

    private GpuCapabilities() {}

    public static void probe() {
        if (probed) return;
        try {
            String vendorString = safeGlString(GL11.GL_VENDOR);
            renderer = safeGlString(GL11.GL_RENDERER);
            String lower = (vendorString + " " + renderer).toLowerCase(Locale.ROOT);
            // NVIDIA is tested first; "ati" must be a whole word so that, e.g., "intel
            // corporation" (which contains "ati" inside "corporation") falls through to INTEL
            // rather than AMD.
            if (lower.contains("nvidia")) vendor = Vendor.NVIDIA;
            else if (lower.contains("amd") || lower.contains("radeon") || Pattern.compile("\\bati\\b").matcher(lower).find()) vendor = Vendor.AMD;
            else if (lower.contains("intel")) vendor = Vendor.INTEL;

            Object caps = GL.getCapabilities();
            // Each flag is true if either the core GL version that includes the feature or the
            // matching ARB extension is reported, e.g. a 4.5 context implies direct state access
            // without the extension.
            directStateAccess = boolCapability(caps, "OpenGL45") || boolCapability(caps, "GL_ARB_direct_state_access");
            bufferStorage = boolCapability(caps, "OpenGL44") || boolCapability(caps, "GL_ARB_buffer_storage");
            multiDrawIndirect = boolCapability(caps, "OpenGL43") || boolCapability(caps, "GL_ARB_multi_draw_indirect");
            meshShaders = boolCapability(caps, "GL_NV_mesh_shader") || boolCapability(caps, "GL_EXT_mesh_shader");

            PotassiumInit.LOGGER.info(
                    "[Potassium] GPU: vendor={}, renderer={}, DSA={}, bufferStorage={}, MDI={}, meshShaders={}",
                    vendor, renderer, directStateAccess, bufferStorage, multiDrawIndirect, meshShaders);
        } catch (Throwable t) {
            PotassiumInit.LOGGER.debug("[Potassium] GPU capability probe failed: {}", t.getMessage());
        } finally {
            // Set in finally so a probe that threw is not repeated on every later accessor call.
            probed = true;
        }
    }

    public static boolean directStateAccess() { probe(); return directStateAccess; }
    public static boolean bufferStorage() { probe(); return bufferStorage; }
    public static boolean multiDrawIndirect() { probe(); return multiDrawIndirect; }
    public static boolean meshShaders() { probe(); return meshShaders; }
    public static Vendor vendor() { probe(); return vendor; }
    public static String renderer() { probe(); return renderer; }

    /**
     * Maps a null result or any thrown error to an empty string, so vendor matching still runs on
     * empty text.
     */
    private static String safeGlString(int name) {
        try {
            String value = GL11.glGetString(name);
            return value == null ? "" : value;
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Looks up a public field with this name on the capabilities object; a missing field or one
     * that is not boolean yields false.
     */
    private static boolean boolCapability(Object caps, String fieldName) {
        try {
            Field field = caps.getClass().getField(fieldName);
            return field.getBoolean(caps);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
