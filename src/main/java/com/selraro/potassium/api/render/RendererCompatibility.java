/*
 * Detects which external renderer mods are loaded through the Fabric loader and picks a single
 * frame owner from them. Each query asks the loader again instead of caching a result, and the
 * only stored state is the one-time log flag. VulkanMod and Beryl count as owning the frame
 * whenever they are loaded. Lumen counts only when its API, looked up reflectively, says it claims
 * ownership. logOnce writes the resolved stack to the log on its first call.
 */
package com.selraro.potassium.api.render;

import com.selraro.potassium.PotassiumInit;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Centralizes live compatibility checks for external renderer ecosystems.
 * Potassium still participates as an optimizer where it is safe, but these
 * mods can own the frame when present.
 */
public final class RendererCompatibility {

    public static final String VULKAN_MOD_ID = "vulkanmod";

    public static final String BERYL_MOD_ID = "beryl";

    public static final String LUMEN_MOD_ID = "lumen";

    private static final FabricLoader LOADER = FabricLoader.getInstance();

    /**
     * Read outside the lock in logOnce and checked again inside it, so concurrent callers still
     * produce the summary at most once.
     */
    private static volatile boolean logged;

    private RendererCompatibility() {
    }

    public static State state() {
        boolean vulkan = LOADER.isModLoaded(VULKAN_MOD_ID);
        boolean beryl = LOADER.isModLoaded(BERYL_MOD_ID);
        boolean lumen = LOADER.isModLoaded(LUMEN_MOD_ID);
        // The reflective Lumen lookup only runs when the lumen mod is loaded.
        boolean lumenOwnsFrame = lumen && lumenClaimsFrameOwnership();
        return new State(vulkan, beryl, lumen, lumenOwnsFrame, owner(vulkan, beryl, lumenOwnsFrame));
    }

    public static boolean isVulkanModLoaded() {
        return LOADER.isModLoaded(VULKAN_MOD_ID);
    }

    public static boolean isBerylLoaded() {
        return LOADER.isModLoaded(BERYL_MOD_ID);
    }

    public static boolean isLumenLoaded() {
        return LOADER.isModLoaded(LUMEN_MOD_ID);
    }

    /**
     * If Lumen is loaded but its API returns false, this gives false and the owner stays
     * MINECRAFT, unless VulkanMod or Beryl is also present.
     */
    public static boolean externalRendererOwnsFrame() {
        var state = state();
        return state.vulkanModLoaded()
                || state.berylLoaded()
                || state.lumenOwnsFrame();
    }

    public static boolean requiresRawOpenGlHooksDisabled() {
        return externalRendererOwnsFrame();
    }

    public static String ownershipReason() {
        return switch (state().owner()) {
            case VULKANMOD -> "VulkanMod replaces Minecraft's OpenGL renderer";
            case BERYL -> "Beryl owns the Vulkan shader pipeline and final frame composition";
            case LUMEN -> "Lumen owns ray tracing and final frame composition";
            case MINECRAFT -> "Minecraft owns the active renderer";
        };
    }

    public static void logOnce() {
        if (logged) {
            return;
        }
        synchronized (RendererCompatibility.class) {
            if (logged) {
                return;
            }
            var state = state();
            PotassiumInit.LOGGER.info(
                    "[Potassium] Renderer stack: owner={}, VulkanMod={}, Beryl={}, Lumen={}, "
                            + "Lumen frame ownership={}, raw OpenGL hooks={}",
                    state.owner(),
                    state.vulkanModLoaded(),
                    state.berylLoaded(),
                    state.lumenLoaded(),
                    state.lumenOwnsFrame(),
                    requiresRawOpenGlHooksDisabled() ? "DISABLED" : "AVAILABLE");
            // Set only after the log call inside the lock, so a failure while logging leaves the
            // next call free to try again.
            logged = true;
        }
    }

    private static boolean lumenClaimsFrameOwnership() {
        try {
            // Passing false loads the class without running its static initializers. A missing
            // class or method, or an exception thrown by the static call, ends in the catch and
            // means no ownership.
            Class<?> apiClass = Class.forName(
                    "com.selraro.lumen.api.LumenRendererApi",
                    false,
                    RendererCompatibility.class.getClassLoader());
            Object result = apiClass.getMethod("claimsFrameOwnership").invoke(null);
            // A null or non-Boolean result is treated as not owning the frame.
            return result instanceof Boolean ownsFrame && ownsFrame;
        } catch (ReflectiveOperationException | LinkageError ex) {
            return false;
        }
    }

    /**
     * Checks run in priority order: Lumen's claim, then Beryl, then VulkanMod. For example,
     * VulkanMod and Beryl loaded together resolve to BERYL.
     */
    private static Owner owner(boolean vulkan, boolean beryl, boolean lumenOwnsFrame) {
        if (lumenOwnsFrame) {
            return Owner.LUMEN;
        }
        if (beryl) {
            return Owner.BERYL;
        }
        if (vulkan) {
            return Owner.VULKANMOD;
        }
        return Owner.MINECRAFT;
    }

    public enum Owner {
        MINECRAFT,
        VULKANMOD,
        BERYL,
        LUMEN
    }

    /**
     * Snapshot of a single state() call, so its fields agree with each other even if later loader
     * queries are made.
     */
    public record State(
            boolean vulkanModLoaded,
            boolean berylLoaded,
            boolean lumenLoaded,
            boolean lumenOwnsFrame,
            Owner owner) {
    }
}
