/*
 * After LivingEntityRenderer.extractRenderState returns, zeroes the walk animation speed in the
 * render state of entities more than 32 blocks from the camera.
 */
package com.selraro.potassium.mixin.client;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntityRenderer.class)
public class LivingEntityRendererMixin<T extends LivingEntity, S extends LivingEntityRenderState> {

    /**
     * Compared with the squared distance, so 1024 is 32 blocks; the test is strict, so an entity
     * exactly 32 blocks away keeps animating.
     */
    private static final double LOD_DISTANCE_SQ = 1024.0; // 32 blocks

    @Inject(method = "extractRenderState", at = @At("RETURN"))
    private void onExtractRenderStateReturn(T entity, S state, float partialTicks, CallbackInfo ci) {
        if (state.distanceToCameraSq > LOD_DISTANCE_SQ) {
            // Suppress limb swing animation at distance
            state.walkAnimationSpeed = 0.0F;
        }
    }
}
