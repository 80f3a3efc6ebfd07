package com.selraro.potassium.optimise.particles;

import net.minecraft.client.Minecraft;

/**
 * Shared state for particle level-of-detail decisions: the latest particle
 * count, a tick sequence counter and an emergency bypass (hold attack).
 */
public final class ParticleLodState {

    private static volatile int totalParticles = 0;
    private static volatile long tickSequence = 0;

    private ParticleLodState() {}

    public static void update(int particleCount) {
        totalParticles = particleCount;
        // Advances once per call, so readers can see an update even when the count is unchanged.
        tickSequence++;
    }

    public static int getTotalParticles() {
        return totalParticles;
    }

    public static long getTickSequence() {
        return tickSequence;
    }

    /** Emergency bypass hotkey — hold attack to ignore particle culling. */
    public static boolean shouldBypassParticleLod() {
        Minecraft client = Minecraft.getInstance();
        // No bypass while there is no player.
        return client.player != null && client.options.keyAttack.isDown();
    }
}
