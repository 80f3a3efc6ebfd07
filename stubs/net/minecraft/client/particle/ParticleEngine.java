// Stand-in for the game's ParticleEngine: particles grouped by render type, each group ticked in turn.
package net.minecraft.client.particle;

import java.util.HashMap;
import java.util.Map;

public class ParticleEngine {
    private final Map<ParticleRenderType, ParticleGroup<?>> particles = new HashMap<>();

    @SuppressWarnings("unchecked")
    public void add(Particle particle) {
        ((ParticleGroup<Particle>) this.particles.computeIfAbsent(particle.getGroup(), type -> new ParticleGroup<>())).add(particle);
    }

    public void tick() {
        this.particles.values().forEach(ParticleGroup::tickParticles);
    }
}
