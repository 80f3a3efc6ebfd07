/*
 * Logs the sound engine's channel debug string at debug level once every 200 sound engine ticks.
 * Ticks are counted in a per-instance field.
 */
package com.selraro.potassium.mixin.client;

import com.selraro.potassium.PotassiumInit;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(value = SoundEngine.class, priority = 900)
public abstract class SoundEngineMixin {

    @Shadow public abstract String getChannelDebugString();

    @Unique private int potassium$throttleCounter = 0;

    @Inject(method = "tick(Z)V", at = @At("HEAD"), require = 0, allow = 1)
    private void onTickHead(boolean paused, CallbackInfo ci) {
        // The counter is incremented at HEAD so that the RETURN check sees this tick's count. The
        // first log comes on the 200th tick, then on the 400th, the 600th and so on.
        potassium$throttleCounter++;
    }

    @Inject(method = "tick(Z)V", at = @At("RETURN"), require = 0, allow = 1)
    private void onTickReturn(boolean paused, CallbackInfo ci) {
        if (potassium$throttleCounter % 200 == 0) {
            PotassiumInit.LOGGER.debug("[Potassium] SoundEngine: {}", getChannelDebugString());
        }
    }
}
