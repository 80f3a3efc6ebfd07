/*
 * Runs the FSR1 post-processing effect for a quality mode, reading the low-resolution source
 * target and writing into the destination target. upscale looks up the post chain with two
 * external target ids, imports both render targets into a fresh frame graph under those ids, and
 * executes the graph at the destination size. A failure during the pass turns this shader path off
 * for the rest of the session. A false result tells the caller it must upscale some other way.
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

@Environment(EnvType.CLIENT)
final class Fsr1ShaderUpscaler {
    /**
     * Same namespace as the main target with a different path; the source target is bound to this
     * id.
     */
    private static final Identifier EXTERNAL_UPSCALE_INPUT = PostChain.MAIN_TARGET_ID.withPath("potassium_upscale_input");
    private static final Set<Identifier> EXTERNAL_TARGETS = Set.of(
            PostChain.MAIN_TARGET_ID,
            EXTERNAL_UPSCALE_INPUT
    );
    /**
     * Every Fsr1QualityMode constant has an entry, so get never returns null for a non-null mode.
     */
    private static final Map<Fsr1QualityMode, Identifier> EFFECTS_BY_QUALITY = Map.of(
            Fsr1QualityMode.ULTRA_QUALITY,
            Identifier.fromNamespaceAndPath("potassium", "fsr1_ultra_quality"),
            Fsr1QualityMode.QUALITY,
            Identifier.fromNamespaceAndPath("potassium", "fsr1_quality"),
            Fsr1QualityMode.BALANCED,
            Identifier.fromNamespaceAndPath("potassium", "fsr1_balanced"),
            Fsr1QualityMode.PERFORMANCE,
            Identifier.fromNamespaceAndPath("potassium", "fsr1_performance")
    );

    /**
     * Set after the first failed pass and never cleared in this class, so later calls return false
     * at once.
     */
    private static boolean disabledForSession;

    private Fsr1ShaderUpscaler() {}

    static boolean upscale(RenderTarget sourceTarget, RenderTarget destinationTarget, Fsr1QualityMode qualityMode) {
        if (disabledForSession) {
            return false;
        }

        Minecraft minecraft = Minecraft.getInstance();
        PostChain chain = minecraft.getShaderManager().getPostChain(EFFECTS_BY_QUALITY.get(qualityMode), EXTERNAL_TARGETS);
        // A missing chain returns false without disabling the path, so the lookup is tried again
        // on the next call.
        if (chain == null) {
            return false;
        }

        try {
            FrameGraphBuilder frameGraph = new FrameGraphBuilder();
            ResourceHandle<RenderTarget> mainHandle = frameGraph.importExternal("potassium_fsr1_main", destinationTarget);
            ResourceHandle<RenderTarget> inputHandle = frameGraph.importExternal("potassium_fsr1_input", sourceTarget);
            PostChain.TargetBundle targetBundle = targetBundle(mainHandle, inputHandle);
            // The chain is sized to the destination, the full-resolution target the passes write
            // into.
            chain.addToFrame(frameGraph, destinationTarget.width, destinationTarget.height, targetBundle);
            frameGraph.execute(GraphicsResourceAllocator.UNPOOLED);
            return true;
        } catch (RuntimeException e) {
            // The flag stops a pass that fails every frame from being retried and filling the log;
            // only RuntimeException is caught.
            disabledForSession = true;
            PotassiumInit.LOGGER.warn(
                    "[Potassium] FSR1 shader upscale pass failed; disabling FSR1 shader path for this session and falling back to spatial blit.",
                    e
            );
            return false;
        }
    }

    private static PostChain.TargetBundle targetBundle(
            ResourceHandle<RenderTarget> mainHandle,
            ResourceHandle<RenderTarget> inputHandle
    ) {
        // A mutable map lets the chain rebind a target through replace; get returns null for any
        // id that was never registered.
        Map<Identifier, ResourceHandle<RenderTarget>> targets = new HashMap<>();
        targets.put(PostChain.MAIN_TARGET_ID, mainHandle);
        targets.put(EXTERNAL_UPSCALE_INPUT, inputHandle);

        return new PostChain.TargetBundle() {
            @Override
            public void replace(Identifier id, ResourceHandle<RenderTarget> target) {
                targets.put(id, target);
            }

            @Override
            public ResourceHandle<RenderTarget> get(Identifier id) {
                return targets.get(id);
            }
        };
    }
}
