/*
 * Lists the super-resolution algorithms a user can pick, each with a display name, a requirement
 * summary and a flag that groups the native or temporal ones. availability gives the same
 * unavailable result, with one fixed reason, for every constant, so no algorithm is offered as
 * usable on any platform. A static initialiser reads the operating system and architecture once,
 * when the enum loads.
 */
package com.selraro.potassium.optimise.render.superresolution;

import com.selraro.potassium.platform.SystemPropertyCache;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * User-selectable super-resolution algorithms.
 */
@Environment(EnvType.CLIENT)
public enum SuperResolutionAlgorithm {
    POTASSIUM_SPATIAL(
        "Potassium Spatial Upscale (experimental)",
        "Original vanilla-framebuffer render-scale path. It renders the 3D world below native resolution, then upscales before native UI rendering.",
        false
    ),
    FSR1(
        "AMD FidelityFX Super Resolution 1 (FSR1)",
        "Spatial EASU/RCAS upscaler implemented as a dedicated Potassium shader path.",
        false
    ),
    FSR2(
        "AMD FidelityFX Super Resolution 2 (FSR2)",
        "Temporal upscaler path using Potassium history-based reconstruction for cross-platform use.",
        true
    ),
    FSR3(
        "AMD FidelityFX Super Resolution 3 (FSR3)",
        "Temporal upscaling plus frame generation. Potassium currently provides temporal upscale only (no frame generation).",
        true
    ),
    SGSR1(
        "Snapdragon Game Super Resolution 1 (SGSR1)",
        "Spatial SGSR-style shader path tuned for cross-platform desktop OpenGL rendering.",
        true
    ),
    SGSR2(
        "Snapdragon Game Super Resolution 2 (SGSR2)",
        "Temporal SGSR-style shader path with Potassium history buffering for cross-platform desktop rendering.",
        true
    ),
    DLSS(
        "NVIDIA DLSS",
        "Native NVIDIA NGX/DLSS integration. Requires RTX runtime support and native SDK access outside Minecraft's OpenGL path.",
        true
    ),
    XESS(
        "Intel Xe Super Sampling (XeSS)",
        "Native temporal upscaler. Requires XeSS SDK integration plus jitter, color, depth, and motion-vector inputs.",
        true
    );

    /**
     * True only on macOS running on AArch64, computed once from the cached system properties.
     */
    private static final boolean FRAMEBUFFER_UPSCALE_DISABLED_ON_APPLE_SILICON;
    private static final boolean SUPER_RESOLUTION_DISABLED_ON_26_2_PRE = true;

    private final String displayName;
    private final String requirementSummary;
    /**
     * Set for every constant except POTASSIUM_SPATIAL and FSR1.
     */
    private final boolean nativeOrTemporal;

    static {
        FRAMEBUFFER_UPSCALE_DISABLED_ON_APPLE_SILICON = SystemPropertyCache.isMacOS() && SystemPropertyCache.isAArch64();
    }

    /**
     * Enum constants are built before the static block runs, so the constructor must not read the
     * platform flag.
     */
    SuperResolutionAlgorithm(String displayName, String requirementSummary, boolean nativeOrTemporal) {
        this.displayName = displayName;
        this.requirementSummary = requirementSummary;
        this.nativeOrTemporal = nativeOrTemporal;
    }

    public String displayName() {
        return displayName;
    }

    public String requirementSummary() {
        return requirementSummary;
    }

    /**
     * Ignores the constant's own fields and returns a new unavailable result on each call.
     */
    public SuperResolutionAvailability availability() {
        return SuperResolutionAvailability.unavailable("temporarily disabled on the 26.2 pre-release line while the new render target and Vulkan paths are ported");
    }

}
