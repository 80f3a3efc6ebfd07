// Stand-in for the game's EntityRenderDispatcher: distances from the camera position given to
// prepare, and an entity's light where it stands.
package net.minecraft.client.renderer.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityRenderDispatcher {
    private Vec3 cameraPos = new Vec3(0.0, 0.0, 0.0);

    public void prepare(Vec3 cameraPos) {
        this.cameraPos = cameraPos;
    }

    public double distanceToSqr(Entity entity) {
        double dx = entity.getX() - this.cameraPos.x;
        double dy = entity.getY() - this.cameraPos.y;
        double dz = entity.getZ() - this.cameraPos.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public <E extends Entity> int getPackedLightCoords(E entity, float partialTicks) {
        return entity.level().getLightCoords(BlockPos.containing(entity.getX(), entity.getY(), entity.getZ()));
    }
}
