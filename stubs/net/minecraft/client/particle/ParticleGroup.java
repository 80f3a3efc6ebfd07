// Stand-in for the game's ParticleGroup: the particles of one render type; a tick ticks each and
// removes those no longer alive.
package net.minecraft.client.particle;

import java.util.ArrayDeque;
import java.util.Queue;

public class ParticleGroup<P extends Particle> {
    protected final Queue<P> particles = new ArrayDeque<>();

    public void add(P particle) {
        this.particles.add(particle);
    }

    public int size() {
        return this.particles.size();
    }

    public void tickParticles() {
        this.particles.removeIf(particle -> {
            particle.tick();
            return !particle.isAlive();
        });
    }
}
