/*
 * Memoises a particle's getLightCoords result. The HEAD injector returns the stored value when the
 * particle's age and block-position key both match the last call. Otherwise the original method
 * runs, and the RETURN injector stores its result with the current age and key. The
 * Integer.MIN_VALUE sentinels make the first call a miss.
 */
package com.selraro.potassium.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(value = Particle.class, priority = 900)
public abstract class ParticleLightCacheMixin {

    @Shadow protected int age;
    @Shadow protected double x;
    @Shadow protected double y;
    @Shadow protected double z;

    @Unique private int potassium$cachedLightAge = Integer.MIN_VALUE;
    @Unique private int potassium$cachedLightPosKey = Integer.MIN_VALUE;
    @Unique private int potassium$cachedLightValue = 0;

    @Inject(method = "getLightCoords(F)I", at = @At("HEAD"), cancellable = true, require = 0, allow = 2)
    private void potassium$reuseParticleLight(float partialTicks, CallbackInfoReturnable<Integer> cir) {
        int posKey = potassium$positionKey();
        // A hit returns at once, so the RETURN injector does not run and the stored entry stays as
        // it is.
        if (potassium$cachedLightAge == this.age && potassium$cachedLightPosKey == posKey) {
            cir.setReturnValue(potassium$cachedLightValue);
        }
    }

    @Inject(method = "getLightCoords(F)I", at = @At("RETURN"), require = 0, allow = 2)
    private void potassium$cacheParticleLight(float partialTicks, CallbackInfoReturnable<Integer> cir) {
        potassium$cachedLightAge = this.age;
        potassium$cachedLightPosKey = potassium$positionKey();
        potassium$cachedLightValue = cir.getReturnValue();
    }

    @Unique
    private int potassium$positionKey() {
        // Flooring maps the particle to its block cell. For example, x=3.7, y=64.2, z=-0.5 gives
        // 3, 64, -1 and a key of 511313.
        int ix = (int) Math.floor(this.x);
        int iy = (int) Math.floor(this.y);
        int iz = (int) Math.floor(this.z);
        int hash = 17;
        hash = 31 * hash + ix;
        hash = 31 * hash + iy;
        hash = 31 * hash + iz;
        return hash;
    }
}
