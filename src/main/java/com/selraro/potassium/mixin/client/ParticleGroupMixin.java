/*
 * Skips ticks of distant ambient particles when many particles are alive. From the total that
 * ParticleLodState holds, it picks a stride and collects each particle whose class simple name is
 * in the eligible set, along with that particle's offset from the player. ParticleDistanceChecker
 * flags which offsets are within LOD_DISTANCE_SQ. The vanilla loop is then cancelled and replaced
 * by one that ticks in-range or ineligible particles on every call and the rest only on their
 * phase slot.
 */
package com.selraro.potassium.mixin.client;

import com.selraro.potassium.optimise.FastMathOps;
import com.selraro.potassium.optimise.particles.ParticleDistanceChecker;
import com.selraro.potassium.optimise.particles.ParticleLodState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(value = ParticleGroup.class, priority = 900)
public abstract class ParticleGroupMixin<P extends Particle> {

    /**
     * Totals below 64 give stride 1 (no LOD), below 128 give stride 2, below 256 give stride 3,
     * and 256 or more give stride 4.
     */
    private static final int MILD_THRESHOLD = 64;
    private static final int MODERATE_THRESHOLD = 128;
    private static final int AGGRESSIVE_THRESHOLD = 256;

    /**
     * This is a squared distance, 48 × 48 = 2304, so squared offsets can be compared without a
     * square root.
     */
    private static final float LOD_DISTANCE_SQ = 48.0f * 48.0f;

    /**
     * Entries are matched against getClass().getSimpleName(), so a subclass with a different
     * simple name is not eligible.
     */
    @Unique
    private static final Set<String> potassium$lodEligibleParticles = Set.of(
            "AshParticle",
            "BaseAshSmokeParticle",
            "BubbleColumnUpParticle",
            "BubbleParticle",
            "BubblePopParticle",
            "CampfireSmokeParticle",
            "DragonBreathParticle",
            "DripParticle",
            "DustPlumeParticle",
            "EndRodParticle",
            "ExplodeParticle",
            "FallingLeavesParticle",
            "FireflyParticle",
            "FlameParticle",
            "GlowParticle",
            "GustParticle",
            "GustSeedParticle",
            "HugeExplosionParticle",
            "LavaParticle",
            "LargeSmokeParticle",
            "SmokeParticle",
            "SnowflakeParticle",
            "SoulParticle",
            "SplashParticle",
            "SuspendedParticle",
            "SuspendedTownParticle",
            "WakeParticle",
            "WaterCurrentDownParticle",
            "WaterDropParticle",
            "WhiteAshParticle",
            "WhiteSmokeParticle"
    );

    @Shadow @Final protected Queue<P> particles;

    @Inject(method = "tickParticles()V", at = @At("HEAD"), cancellable = true, require = 0, allow = 1)
    private void onTickParticles(CallbackInfo ci) {
        // Any return before ci.cancel() lets the vanilla tickParticles run as usual.
        if (ParticleLodState.shouldBypassParticleLod()) return;
        if (particles.isEmpty()) return;
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;

        int totalParticles = ParticleLodState.getTotalParticles();
        int stride = potassium$lodStride(totalParticles);
        if (stride == 1) return;

        List<P> lodCandidates = new ArrayList<>();
        // The arrays are sized for the whole queue because the eligible count is unknown until the
        // loop ends, and only the first lodCount slots get filled.
        float[] dx = new float[particles.size()], dy = new float[particles.size()], dz = new float[particles.size()];
        int lodCount = 0;

        double px = client.player.getX(), py = client.player.getY(), pz = client.player.getZ();
        for (P p : particles) {
            if (!potassium$isEligibleForLod(p)) continue;
            AABB box = p.getBoundingBox();
            dx[lodCount] = (float)(FastMathOps.center(box.minX, box.maxX) - px);
            dy[lodCount] = (float)(FastMathOps.center(box.minY, box.maxY) - py);
            dz[lodCount] = (float)(FastMathOps.center(box.minZ, box.maxZ) - pz);
            lodCandidates.add(p);
            lodCount++;
        }
        if (lodCount == 0) return;

        // These trimmed copies are exactly lodCount long, so inRange lines up one-to-one with
        // lodCandidates.
        float[] tdx = new float[lodCount], tdy = new float[lodCount], tdz = new float[lodCount];
        System.arraycopy(dx, 0, tdx, 0, lodCount); System.arraycopy(dy, 0, tdy, 0, lodCount); System.arraycopy(dz, 0, tdz, 0, lodCount);

        boolean[] inRange = ParticleDistanceChecker.checkInRange(tdx, tdy, tdz, LOD_DISTANCE_SQ);
        int phase = (int) (ParticleLodState.getTickSequence() % stride);

        ci.cancel();

        // Eligible out-of-range particles only tick on their phase slot; everything else ticks every frame
        Iterator<P> iter = particles.iterator();
        // lodIndex matches inRange only because this loop walks the queue in the same order as the
        // gathering loop, with the same eligibility test, and removes a particle only after its
        // index is used.
        int lodIndex = 0;
        while (iter.hasNext()) {
            P particle = iter.next();
            boolean tickThisFrame = true;
            if (potassium$isEligibleForLod(particle)) {
                // With stride 3 and phase 1, out-of-range candidates at lodIndex 2, 5 and 8 tick.
                // With phase 2 it is 1, 4 and 7, so each candidate gets one tick in every three
                // consecutive phases.
                tickThisFrame = inRange[lodIndex] || ((lodIndex + phase) % stride == 0);
                lodIndex++;
            }
            if (tickThisFrame) potassium$tickSafely(particle);
            // This check runs whether or not the particle ticked, so an already dead particle
            // leaves the queue even on a skipped frame.
            if (!particle.isAlive()) iter.remove();
        }
    }

    @Unique
    private int potassium$lodStride(int totalParticles) {
        if (totalParticles < MILD_THRESHOLD) return 1;
        if (totalParticles < MODERATE_THRESHOLD) return 2;
        if (totalParticles < AGGRESSIVE_THRESHOLD) return 3;
        return 4;
    }

    @Unique
    private boolean potassium$isEligibleForLod(Particle particle) {
        return potassium$lodEligibleParticles.contains(particle.getClass().getSimpleName());
    }

    @Unique
    private void potassium$tickSafely(Particle particle) {
        // A particle whose tick throws any Throwable is removed through remove(), and the loop
        // goes on with the next particle.
        try {
            particle.tick();
        } catch (Throwable t) {
            particle.remove();
        }
    }
}
