/*
 * Runs one SGSR1 post-processing pass that reads a source render target and writes an upscaled
 * image into a destination target. upscale picks an effect by quality mode and asks the shader
 * manager for its post chain. It then imports both targets into a fresh frame graph, binds them by
 * identifier through a target bundle and executes the graph at once. A false result means either
 * no chain was found or the pass threw, and nothing is kept between calls.
 */
package com.selraro.potassium.optimise.render.superresolution;

import com.selraro.potassium.PotassiumInit;
import com.mojang.blaze3d.framegraph.FrameGraphBuilder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.resource.ResourceHandle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.Identifier;

/**
 * Runs the SGSR1 shader using Minecraft's Framegraph-backed PostChain APIs.
 */
@Environment(EnvType.CLIENT)
final class Sgsr1ShaderUpscaler {
    /**
     * Shares the main target's namespace with a different path, and the effect finds its source
     * image through this identifier.
     */
    private static final Identifier EXTERNAL_UPSCALE_INPUT = PostChain.MAIN_TARGET_ID.withPath("potassium_upscale_input");
    /**
     * Identifiers the chain may treat as supplied from outside; they match the two keys bound in
     * targetBundle.
     */
    private static final Set<Identifier> EXTERNAL_TARGETS =
        Set.of(PostChain.MAIN_TARGET_ID, EXTERNAL_UPSCALE_INPUT);
    /**
     * One effect per quality mode; a mode with no entry yields a null effect id.
     */
    private static final Map<Fsr1QualityMode, Identifier> EFFECTS_BY_QUALITY = Map.of(
        Fsr1QualityMode.ULTRA_QUALITY, Identifier.fromNamespaceAndPath("potassium", "sgsr1_ultra_quality"),
        Fsr1QualityMode.QUALITY, Identifier.fromNamespaceAndPath("potassium", "sgsr1_quality"),
        Fsr1QualityMode.BALANCED, Identifier.fromNamespaceAndPath("potassium", "sgsr1_balanced"),
        Fsr1QualityMode.PERFORMANCE, Identifier.fromNamespaceAndPath("potassium", "sgsr1_performance")
    );

    private Sgsr1ShaderUpscaler() {
    }

    static boolean upscale(RenderTarget sourceTarget, RenderTarget destinationTarget, Fsr1QualityMode qualityMode) {
        Minecraft minecraft = Minecraft.getInstance();
        PostChain chain = minecraft.getShaderManager()
            .getPostChain(EFFECTS_BY_QUALITY.get(qualityMode), EXTERNAL_TARGETS);
        // No chain is loaded for this effect and target set, so nothing is rendered and the caller
        // learns the pass did not run.
        if (chain == null) {
            return false;
        }

        try {
            // A new builder is made on each call, so no graph state carries from one upscale to
            // the next.
            FrameGraphBuilder frameGraph = new FrameGraphBuilder();
            ResourceHandle<RenderTarget> mainHandle = frameGraph.importExternal("potassium_sgsr1_main", destinationTarget);
            ResourceHandle<RenderTarget> inputHandle = frameGraph.importExternal("potassium_sgsr1_input", sourceTarget);
            PostChain.TargetBundle targetBundle = targetBundle(mainHandle, inputHandle);
            // The chain is sized to the destination; for example, a 1280x720 source drawn into a
            // 1920x1080 destination builds the passes at 1920x1080.
            chain.addToFrame(frameGraph, destinationTarget.width, destinationTarget.height, targetBundle);
            // Any intermediate targets the chain declares are allocated unpooled for this one run.
            frameGraph.execute(GraphicsResourceAllocator.UNPOOLED);
            return true;
        } catch (RuntimeException e) {
            PotassiumInit.LOGGER.warn("[Potassium] SGSR1 shader upscale pass failed, falling back to spatial blit.", e);
            return false;
        }
    }

    private static PostChain.TargetBundle targetBundle(
        ResourceHandle<RenderTarget> mainHandle,
        ResourceHandle<RenderTarget> inputHandle
    ) {
        // The map is mutable so that replace can rebind identifiers while the chain is being
        // added, and get returns null for any identifier never bound.
        Map<Identifier, ResourceHandle<RenderTarget>> targets = new HashMap<>();
        targets.put(PostChain.MAIN_TARGET_ID, mainHandle);
        targets.put(EXTERNAL_UPSCALE_INPUT, inputHandle);
        return new PostChain.TargetBundle() {
            @Override
            public void replace(Identifier id, ResourceHandle<RenderTarget> handle) {
                targets.put(id, handle);
            }

            @Override
            public ResourceHandle<RenderTarget> get(Identifier id) {
                return targets.get(id);
            }
        };
    }
}
