// Stand-in for the game's WalkAnimationState: how fast the limbs swing.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float speed() {
        return this.speed;
    }
}
