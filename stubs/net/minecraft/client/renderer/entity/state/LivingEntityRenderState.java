// Stand-in for the game's LivingEntityRenderState.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState {
    public double distanceToCameraSq;
    public float walkAnimationSpeed;
}
