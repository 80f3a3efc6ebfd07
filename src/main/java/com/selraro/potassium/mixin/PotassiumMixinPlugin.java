package com.selraro.potassium.mixin;

import com.selraro.potassium.platform.PlatformFeatures;

import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Conditional Mixin plugin for Potassium compatibility and platform targeting.
 *
 * Controls which Mixins activate based on:
 *  - OS (macOS vs others)
 *  - Architecture (AArch64 on macOS)
 *  - Rendering backend configuration
 *  - Presence of known mods that patch the same code
 */
public final class PotassiumMixinPlugin implements IMixinConfigPlugin {

    /**
     * Looked up once; isModLoaded answers from the mod set Fabric resolved before any mixin is
     * applied.
     */
    private static final FabricLoader LOADER = FabricLoader.getInstance();

    @Override
    public void onLoad(String mixinPackage) {}

    /**
     * null keeps the refmap named in the mixin config.
     */
    @Override
    public String getRefMapperConfig() { return null; }

    /**
     * Rules run top to bottom and the first return wins. Mod-compat skips come before the backend
     * and platform rules, so they can veto a mixin those rules would enable.
     */
    @Override
    public boolean shouldApplyMixin(String targetClass, String mixinClass) {
        // The entity light cache mixin is always disabled.
        if (mixinClass.endsWith("EntityLightCacheMixin")) {
            // EntityLightCacheMixin never applies, whatever mods or platform are present.
            return false;
        }

        // ── Iris compatibility ───────────────────────────────────────────────
        // Iris owns the rendering pipeline; skip our renderer and shader patches.
        if (LOADER.isModLoaded("iris") && (
            mixinClass.endsWith("GameRendererMixin") ||
            mixinClass.endsWith("WorldRendererSpatialUpscaleMixin") ||
            mixinClass.endsWith("LevelRendererSpatialUpscaleMixin") ||
            mixinClass.endsWith("ShaderProgramCacheMixin") ||
            mixinClass.endsWith("GlProgramCacheMixin") ||
            mixinClass.endsWith("SamplerCacheMixin")
        )) {
            // endsWith matches any mixin whose simple name has these suffixes, in any package.
            return false;
        }

        // ── Lithium compatibility ─────────────────────────────────────────────
        if (LOADER.isModLoaded("lithium") && (
            mixinClass.contains("HopperBlockEntity") ||
            mixinClass.contains("LithiumPathfinding")
        )) {
            // contains matches anywhere in the fully qualified name, package segments included.
            return false;
        }

        // ── Sodium compatibility ──────────────────────────────────────────────
        // Sodium manages chunk rendering; skip our chunk/level renderer mixins.
        if (LOADER.isModLoaded("sodium")) {
            // These names also contain "WorldRenderer" or "LevelRenderer". They are picked out
            // first, or the contains checks below would drop them under Sodium.
            boolean sodiumSpatialUpscaleMixin =
                mixinClass.endsWith("WorldRendererSpatialUpscaleMixin")
                || mixinClass.endsWith("LevelRendererSpatialUpscaleMixin")
                || mixinClass.endsWith("GameRendererMixin");
            // The empty branch falls through, so these three are decided by the Vulkan and backend
            // rules below, not skipped here.
            if (sodiumSpatialUpscaleMixin) {
                // Keep spatial upscale/GL-state optimisations compatible with Sodium.
            } else if (mixinClass.contains("ChunkRenderer") ||
                mixinClass.contains("TerrainRenderer") ||
                mixinClass.contains("WorldRenderer") ||
                mixinClass.contains("SodiumChunk") ||
                mixinClass.contains("LevelRenderer")) {
                return false;
            }
        }

        // ── C2ME compatibility ─────────────────────────────────────────────────
        if (LOADER.isModLoaded("c2me") && (
            mixinClass.contains("ChunkWorker") ||
            mixinClass.contains("ChunkGenerator")
        )) {
            return false;
        }

        // ── ServerCore compatibility ──────────────────────────────────────────
        if (LOADER.isModLoaded("servercore") && (
            mixinClass.contains("Scoreboard") ||
            mixinClass.contains("ServerScoreboard")
        )) {
            return false;
        }

        // ── EntityCulling compatibility ───────────────────────────────────────
        // Let EntityCulling own the entity culling pass.
        if (LOADER.isModLoaded("entityculling") && (
            mixinClass.contains("EntityRenderCull") ||
            mixinClass.contains("EntityCulling")
        )) {
            return false;
        }

        // ── Vulkan backend guard ──────────────────────────────────────────────
        // GL-specific patches are skipped when the Vulkan backend is configured.
        if (PlatformFeatures.isConfiguredForVulkanBackend()) {
            // Checked before the OpenGL rule, so under Vulkan these four are dropped whatever
            // isConfiguredForOpenGLBackend returns.
            if (mixinClass.endsWith("GameRendererMixin") ||
                mixinClass.endsWith("LevelRendererSpatialUpscaleMixin") ||
                mixinClass.endsWith("GlProgramCacheMixin") ||
                mixinClass.endsWith("SamplerCacheMixin")) {
                return false;
            }
        }

        // ── Backend-aligned renderer mixins ────────────────────────────────────
        if (mixinClass.endsWith("GameRendererMixin") ||
            mixinClass.endsWith("LevelRendererSpatialUpscaleMixin") ||
            mixinClass.endsWith("GlProgramCacheMixin") ||
            mixinClass.endsWith("SamplerCacheMixin")) {
            // WorldRendererSpatialUpscaleMixin is not in this list. No backend rule gates it, and
            // it reaches the final return true.
            return PlatformFeatures.isConfiguredForOpenGLBackend();
        }

        // ── macOS-only mixins ────────────────────────────────────────────────
        if (mixinClass.contains("MacOS") || mixinClass.contains("Metal")) {
            // A name with both "MacOS" and "AppleSilicon" is decided here by isMacOS alone,
            // because this rule comes first.
            return PlatformFeatures.isMacOS();
        }

        // ── Apple Silicon-only mixins ─────────────────────────────────────────
        if (mixinClass.contains("AppleSilicon") || mixinClass.contains("UnifiedMemory")) {
            return PlatformFeatures.isMacOSAArch64();
        }

        // ── GL compute mixins are skipped on macOS ─────────────────────────────
        if (mixinClass.contains("GLCompute")) {
            return !PlatformFeatures.isMacOS();
        }

        // Any mixin that no rule matched applies on every platform.
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}

    /**
     * null adds no mixins beyond those listed in the mixin config.
     */
    @Override
    public List<String> getMixins() { return null; }

    @Override
    public void preApply(String targetClass, ClassNode targetClassNode,
                         String mixinClassName, IMixinInfo mixinInfo) {}

    @Override
    public void postApply(String targetClass, ClassNode targetClassNode,
                          String mixinClassName, IMixinInfo mixinInfo) {}
}
