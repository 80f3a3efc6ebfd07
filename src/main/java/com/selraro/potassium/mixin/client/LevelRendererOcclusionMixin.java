/*
 * Injects a handler at the start of LevelRenderer.render, and Mixin calls it before any of the
 * method's own code runs. Its parameter list mirrors the target's arguments and ends with the
 * CallbackInfo that a head injection on a void method takes.
 */
package com.selraro.potassium.mixin.client;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4fc;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the head of {@link LevelRenderer#render} for occlusion queries.
 * The hook currently performs no work.
 */
@Mixin(value = LevelRenderer.class, priority = 900)
public abstract class LevelRendererOcclusionMixin {

    /**
     * The parameters must match render's arguments in order and type for the injection to resolve.
     * The handler never cancels, so render always continues unchanged.
     */
    @Inject(
            method = "render",
            at = @At("HEAD"))
    private void potassium$runOcclusionQueries(
            GraphicsResourceAllocator graphicsResourceAllocator,
            DeltaTracker deltaTracker,
            boolean isBodyLevelSheared,
            CameraRenderState cameraRenderState,
            Matrix4fc maybeFrustumMatrix,
            GpuBufferSlice shaderFog,
            Vector4f clearColor,
            boolean shouldRenderSky,
            CallbackInfo ci) {
    }
}
