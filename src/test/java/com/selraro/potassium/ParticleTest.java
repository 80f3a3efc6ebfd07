/*
 * Checks particle level of detail and the particle light cache with the game's client classes. Far
 * particles of a cosmetic kind tick once per stride, and the stride grows with the total particle
 * count. The vector and scalar distance checks must flag the same particles, and a particle's
 * light is looked up again only when its age or block changes.
 */
package com.selraro.potassium;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selraro.potassium.optimise.particles.ParticleDistanceChecker;
import com.selraro.potassium.optimise.particles.ParticleLodState;
import com.selraro.potassium.platform.PlatformFeatures;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Jobs 12 and 13: particle level of detail and the particle light cache. */
class ParticleTest {
    private static Minecraft client;

    @BeforeAll
    static void startWithAPlayer() {
        client = Main.start();
        client.player = new LocalPlayer(new Level());
        client.player.setPos(0.0, 64.0, 0.0);
    }

    @ParameterizedTest
    @CsvSource({"63, 1", "64, 2", "128, 3", "256, 4"})
    void farEligibleParticlesTickOnceInStrideTicks(int total, int stride) {
        client.options.keyAttack.setDown(false);
        ParticleEngine engine = new ParticleEngine();
        // Half of the total is near at 10 blocks, a quarter is far at 100, and the rest are far
        // but not cosmetic. For 63 that is 31, 15 and 17.
        List<SmokeParticle> near = add(engine, total / 2, 10.0, SmokeParticle::new);
        List<SmokeParticle> far = add(engine, total / 4, 100.0, SmokeParticle::new);
        List<CosmeticParticle> ineligible = add(engine, total - total / 2 - total / 4, 100.0, CosmeticParticle::new);

        for (int i = 0; i < stride; i++) {
            engine.tick();
        }
        assertEquals(total, ParticleLodState.getTotalParticles());
        near.forEach(particle -> assertEquals(stride, particle.ticks));
        // Over one stride, far cosmetic particles tick once while the others tick on every call.
        far.forEach(particle -> assertEquals(1, particle.ticks));
        ineligible.forEach(particle -> assertEquals(stride, particle.ticks));

        // With attack held, the far particles tick on the next call, reaching 2.
        client.options.keyAttack.setDown(true);
        engine.tick();
        far.forEach(particle -> assertEquals(2, particle.ticks));
    }

    @Test
    void aSkippedParticleThatDiedIsStillRemoved() {
        client.options.keyAttack.setDown(false);
        ParticleEngine engine = new ParticleEngine();
        List<SmokeParticle> far = add(engine, 300, 100.0, SmokeParticle::new);
        // All 300 far particles are removed before they tick. After two ticks none are counted, so
        // a removed particle is dropped even when its tick is skipped.
        far.forEach(Particle::remove);
        engine.tick();
        engine.tick();
        assertEquals(0, ParticleLodState.getTotalParticles());
    }

    @Test
    void vectorAndScalarPathsFlagTheSameParticles() {
        float[] dx = new float[21];
        boolean[] expected = new boolean[21];
        for (int i = 0; i < dx.length; i++) {
            // The offsets run from 44 to 54 in steps of 0.5. The first nine, up to exactly 48, lie
            // within the limit, which is passed as its square, 2304.
            dx[i] = 44.0f + i * 0.5f;
            expected[i] = dx[i] <= 48.0f;
        }
        float[] zeros = new float[dx.length];
        assertTrue(PlatformFeatures.isAvailable(PlatformFeatures.Feature.VECTOR_API));
        assertArrayEquals(expected, ParticleDistanceChecker.checkInRange(dx, zeros, zeros, 48.0f * 48.0f));
        // The disable call turns the vector path off for the rest of the JVM, so the same data now
        // goes through the scalar path.
        PlatformFeatures.disable(PlatformFeatures.Feature.VECTOR_API, "test of the scalar path");
        assertArrayEquals(expected, ParticleDistanceChecker.checkInRange(dx, zeros, zeros, 48.0f * 48.0f));
    }

    @Test
    void lightIsReusedForTheSameAgeAndBlock() {
        CountingLevel level = new CountingLevel();
        SmokeParticle particle = new SmokeParticle(level, 0.5, 70.5, 0.5);
        // A different partial tick at the same age and block reuses the first lookup.
        int light = particle.getLightCoords(0.0f);
        assertEquals(light, particle.getLightCoords(1.0f));
        assertEquals(1, level.lookups);

        // The tick ages the particle, so the next light read looks up again.
        particle.tick();
        particle.getLightCoords(0.0f);
        assertEquals(2, level.lookups);
        // Moving to another block forces a third lookup, which returns the test level's value for
        // that position.
        particle.moveTo(0.5, 60.5, 0.5);
        assertEquals(12 << 20, particle.getLightCoords(0.0f));
        assertEquals(3, level.lookups);
    }

    private static <P extends Particle> List<P> add(ParticleEngine engine, int count, double distance, ParticleFactory<P> factory) {
        List<P> particles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            P particle = factory.create(client.player.level(), distance, 64.0, 0.0);
            engine.add(particle);
            particles.add(particle);
        }
        return particles;
    }

    private interface ParticleFactory<P extends Particle> {
        P create(Level level, double x, double y, double z);
    }

    /** Named as a particle the LOD counts as cosmetic. */
    static class SmokeParticle extends Particle {
        /**
         * Counts tick calls, so the tests can see which ticks level of detail skipped.
         */
        int ticks;

        SmokeParticle(Level level, double x, double y, double z) {
            super(level, x, y, z);
        }

        @Override
        public void tick() {
            this.ticks++;
            super.tick();
        }

        void moveTo(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /** A name outside the LOD's list. */
    static class CosmeticParticle extends SmokeParticle {
        CosmeticParticle(Level level, double x, double y, double z) {
            super(level, x, y, z);
        }
    }

    /**
     * Counts light lookups before passing them on to the normal level.
     */
    static class CountingLevel extends Level {
        int lookups;

        @Override
        public int getLightCoords(BlockPos pos) {
            this.lookups++;
            return super.getLightCoords(pos);
        }
    }
}
