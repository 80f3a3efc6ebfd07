/*
 * Before each particle engine tick, sums the sizes of every particle group, one per render type in
 * the shadowed map, and passes the total to ParticleLodState.update. ParticleGroupMixin reads that
 * total back through getTotalParticles to pick its tick stride.
 */
package com.selraro.potassium.mixin.client;

import com.selraro.potassium.optimise.particles.ParticleLodState;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleRenderType;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(value = ParticleEngine.class, priority = 900)
public abstract class ParticleEngineMixin {

    @Shadow @Final private Map<ParticleRenderType, ParticleGroup<?>> particles;

    @Inject(method = "tick()V", at = @At("HEAD"), require = 0, allow = 1)
    private void onTickHead(CallbackInfo ci) {
        // The sum is rebuilt from scratch on each call, and an empty map gives 0.
        ParticleLodState.update(particles.values().stream().mapToInt(ParticleGroup::size).sum());
    }
}
