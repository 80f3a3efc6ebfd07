/*
 * After Camera.extractRenderState returns, shifts the frame's projection matrix by the current
 * super-resolution jitter. It then records the jittered projection, view rotation and camera
 * position as super-resolution inputs. require = 0 lets the mixin apply without an error if the
 * target method cannot be found.
 */
package com.selraro.potassium.mixin.client;

import com.selraro.potassium.optimise.render.superresolution.SuperResolutionFrameInputs;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Applies the current spatial-upscale jitter after the frame's final camera matrix is assembled. */
@Environment(EnvType.CLIENT)
@Mixin(value = Camera.class, priority = 900)
public abstract class CameraProjectionJitterMixin {

    @Inject(method = "extractRenderState", at = @At("RETURN"), require = 0)
    private void potassium$jitterProjectionMatrix(
            CameraRenderState state,
            float partialTicks,
            CallbackInfo ci) {
        // Applied before the capture, so the recorded projection already includes this frame's
        // offset.
        SuperResolutionFrameInputs.applyProjectionJitter(state.projectionMatrix);
        // With no camera position the jitter is still applied, but nothing is captured for this
        // frame.
        if (state.pos != null) {
            SuperResolutionFrameInputs.captureCameraRenderState(
                    state.projectionMatrix,
                    state.viewRotationMatrix,
                    state.pos.x,
                    state.pos.y,
                    state.pos.z);
        }
    }
}
