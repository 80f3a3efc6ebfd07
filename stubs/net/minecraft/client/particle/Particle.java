// Stand-in for the game's Particle: a position, an age that each tick advances until the particle's
// lifetime is up, a small box around it, and the light of the level where it is.
package net.minecraft.client.particle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class Particle {
    protected final Level level;
    protected double x;
    protected double y;
    protected double z;
    protected int age;
    protected int lifetime = 60;
    private boolean removed;

    protected Particle(Level level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void tick() {
        if (this.age++ >= this.lifetime) {
            remove();
        }
    }

    public void remove() {
        this.removed = true;
    }

    public boolean isAlive() {
        return !this.removed;
    }

    public AABB getBoundingBox() {
        return new AABB(this.x - 0.1, this.y - 0.1, this.z - 0.1, this.x + 0.1, this.y + 0.1, this.z + 0.1);
    }

    public int getLightCoords(float partialTicks) {
        return this.level.getLightCoords(BlockPos.containing(this.x, this.y, this.z));
    }

    public ParticleRenderType getGroup() {
        return ParticleRenderType.SINGLE_QUADS;
    }
}
