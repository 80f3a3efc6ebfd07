// Stand-in for the game's LivingEntityRenderer: fills a living entity's render state with its
// distance to the camera and its walk animation.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

public class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState> {
    private final EntityRenderDispatcher entityRenderDispatcher;

    public LivingEntityRenderer(EntityRenderDispatcher entityRenderDispatcher) {
        this.entityRenderDispatcher = entityRenderDispatcher;
    }

    public void extractRenderState(T entity, S state, float partialTicks) {
        state.distanceToCameraSq = this.entityRenderDispatcher.distanceToSqr(entity);
        state.walkAnimationSpeed = entity.walkAnimation.speed();
    }
}
