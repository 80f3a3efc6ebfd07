/*
 * Detects once whether rendering runs on OpenGL or Vulkan and caches the result along with the
 * descriptions it came from. Every public method goes through detect, which calls the synchronized
 * probe only while the volatile detected flag is false; probe rechecks the flag so concurrent
 * first calls classify only once. Without the configured Vulkan setting, the render system's API
 * and backend strings are searched case-insensitively for "vulkan", then "opengl" or "open gl".
 */
package com.selraro.potassium.optimise.render;

import com.selraro.potassium.platform.PlatformFeatures;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Identifies the active Minecraft/Fabric rendering backend. Potassium's
 * configured Vulkan backend takes precedence; otherwise the backend is
 * derived from the render system's API and backend descriptions.
 */
@Environment(EnvType.CLIENT)
public final class GraphicsBackendDetector {

    public enum Backend {
        OPENGL,
        VULKAN,
        UNKNOWN
    }

    /**
     * Written last in probe, so a thread that reads it as true also sees the backend and
     * description fields that were set before it.
     */
    private static volatile boolean detected;
    private static Backend backend = Backend.UNKNOWN;
    private static String apiDescription = "";
    private static String backendDescription = "";

    private GraphicsBackendDetector() {}

    public static Backend detect() {
        if (!detected) {
            probe();
        }
        return backend;
    }

    public static boolean isOpenGl() {
        return detect() == Backend.OPENGL;
    }

    public static boolean isVulkan() {
        return detect() == Backend.VULKAN;
    }

    public static String summary() {
        detect();
        String api = apiDescription.isBlank() ? "unknown API" : apiDescription;
        String device = backendDescription.isBlank() ? "unknown backend" : backendDescription;
        return backend + " (" + api + "; " + device + ")";
    }

    private static synchronized void probe() {
        if (detected) {
            return;
        }
        if (PlatformFeatures.isConfiguredForVulkanBackend()) {
            backend = Backend.VULKAN;
            backendDescription = "configured Vulkan backend";
            apiDescription = backendDescription;
            detected = true;
            return;
        }
        try {
            backendDescription = safe(RenderSystem.getBackendDescription());
            apiDescription = safe(RenderSystem.getApiDescription());
            String combined = (apiDescription + " " + backendDescription).toLowerCase(Locale.ROOT);
            // Vulkan is tested before OpenGL, so a description mentioning both is classified as
            // VULKAN.
            if (combined.contains("vulkan")) {
                backend = Backend.VULKAN;
            } else if (combined.contains("opengl") || combined.contains("open gl")) {
                backend = Backend.OPENGL;
            } else {
                backend = Backend.UNKNOWN;
            }
        } catch (Throwable ignored) {
            // Any failure while reading the descriptions gives UNKNOWN; the finally block still
            // marks detection done, so it is not retried.
            backend = Backend.UNKNOWN;
        } finally {
            detected = true;
        }
    }

    /**
     * Turns null into an empty string and trims, so summary's isBlank checks catch both missing
     * and whitespace-only descriptions.
     */
    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }
}
