/*
 * Runs a history-based upscale pass that reads a low-resolution source and a history target and
 * writes into a destination target. Callers can check supports first. upscale looks up the effect
 * for the algorithm, loads its post chain, imports all three targets into a fresh frame graph,
 * binds them by identifier and executes at once. A missing effect, a missing chain or a runtime
 * exception each give false, and only the exception is logged. The history target is handed to the
 * chain as a third input; this code does not copy or update it itself.
 */
package com.selraro.potassium.optimise.render.superresolution;

import com.selraro.potassium.PotassiumInit;
import com.mojang.blaze3d.framegraph.FrameGraphBuilder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.resource.ResourceHandle;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.Identifier;

/**
 * Runs temporal shader paths through Minecraft's Framegraph-backed PostChain APIs.
 */
@Environment(EnvType.CLIENT)
final class TemporalShaderUpscaler {
    /**
     * Same identifier the SGSR1 path uses for its source, so both kinds of effect read the input
     * under one name.
     */
    private static final Identifier EXTERNAL_UPSCALE_INPUT =
        PostChain.MAIN_TARGET_ID.withPath("potassium_upscale_input");
    /**
     * Marks history as an external input alongside the main and source targets; the set matches
     * the keys bound in targetBundle.
     */
    private static final Identifier EXTERNAL_HISTORY_INPUT =
        PostChain.MAIN_TARGET_ID.withPath("potassium_temporal_history");
    private static final Set<Identifier> EXTERNAL_TARGETS =
        Set.of(PostChain.MAIN_TARGET_ID, EXTERNAL_UPSCALE_INPUT, EXTERNAL_HISTORY_INPUT);
    /**
     * Only five algorithms have an effect; POTASSIUM_SPATIAL, FSR1 and SGSR1 map to nothing, so
     * supports is false for them.
     */
    private static final Map<SuperResolutionAlgorithm, Identifier> EFFECTS_BY_ALGORITHM = new EnumMap<>(SuperResolutionAlgorithm.class);

    static {
        EFFECTS_BY_ALGORITHM.put(SuperResolutionAlgorithm.FSR2, Identifier.fromNamespaceAndPath("potassium", "temporal_fsr2"));
        EFFECTS_BY_ALGORITHM.put(SuperResolutionAlgorithm.FSR3, Identifier.fromNamespaceAndPath("potassium", "temporal_fsr3"));
        EFFECTS_BY_ALGORITHM.put(SuperResolutionAlgorithm.SGSR2, Identifier.fromNamespaceAndPath("potassium", "temporal_sgsr2"));
        EFFECTS_BY_ALGORITHM.put(SuperResolutionAlgorithm.DLSS, Identifier.fromNamespaceAndPath("potassium", "temporal_dlss_compat"));
        EFFECTS_BY_ALGORITHM.put(SuperResolutionAlgorithm.XESS, Identifier.fromNamespaceAndPath("potassium", "temporal_xess_compat"));
    }

    private TemporalShaderUpscaler() {
    }

    static boolean supports(SuperResolutionAlgorithm algorithm) {
        // A null algorithm is answered false before the map is consulted.
        return algorithm != null && EFFECTS_BY_ALGORITHM.containsKey(algorithm);
    }

    static boolean upscale(
        RenderTarget sourceTarget,
        RenderTarget destinationTarget,
        RenderTarget historyTarget,
        SuperResolutionAlgorithm algorithm
    ) {
        // Null for unmapped algorithms and for null, which ends the call before any shader lookup.
        Identifier effectId = EFFECTS_BY_ALGORITHM.get(algorithm);
        if (effectId == null) {
            return false;
        }

        Minecraft minecraft = Minecraft.getInstance();
        PostChain chain = minecraft.getShaderManager().getPostChain(effectId, EXTERNAL_TARGETS);
        if (chain == null) {
            return false;
        }

        try {
            FrameGraphBuilder frameGraph = new FrameGraphBuilder();
            ResourceHandle<RenderTarget> mainHandle = frameGraph.importExternal("potassium_temporal_main", destinationTarget);
            ResourceHandle<RenderTarget> inputHandle = frameGraph.importExternal("potassium_temporal_input", sourceTarget);
            // All three imports name distinct targets in the graph, and the history one is bound
            // under the history identifier below.
            ResourceHandle<RenderTarget> historyHandle = frameGraph.importExternal("potassium_temporal_history", historyTarget);
            PostChain.TargetBundle targetBundle = targetBundle(mainHandle, inputHandle, historyHandle);
            // Sized to the destination; for example, a 960x540 source drawn into a 1920x1080
            // destination gives passes at 1920x1080.
            chain.addToFrame(frameGraph, destinationTarget.width, destinationTarget.height, targetBundle);
            frameGraph.execute(GraphicsResourceAllocator.UNPOOLED);
            return true;
        } catch (RuntimeException e) {
            PotassiumInit.LOGGER.warn("[Potassium] Temporal shader upscale pass failed, falling back to spatial blit.", e);
            return false;
        }
    }

    private static PostChain.TargetBundle targetBundle(
        ResourceHandle<RenderTarget> mainHandle,
        ResourceHandle<RenderTarget> inputHandle,
        ResourceHandle<RenderTarget> historyHandle
    ) {
        // The map is mutable so replace can rebind identifiers during addToFrame, and get returns
        // null for identifiers never bound.
        Map<Identifier, ResourceHandle<RenderTarget>> targets = new HashMap<>();
        targets.put(PostChain.MAIN_TARGET_ID, mainHandle);
        targets.put(EXTERNAL_UPSCALE_INPUT, inputHandle);
        targets.put(EXTERNAL_HISTORY_INPUT, historyHandle);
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
