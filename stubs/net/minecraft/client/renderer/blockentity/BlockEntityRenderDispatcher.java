// Stand-in for the game's BlockEntityRenderDispatcher: finds a block entity's renderer and extracts a
// fresh render state for it as seen from the camera position given to prepare.
package net.minecraft.client.renderer.blockentity;

import java.util.Map;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

public class BlockEntityRenderDispatcher {
    /**
     * Only beacons are mapped, so getRenderer gives null for other types; the game registers a
     * renderer for each renderable type.
     */
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers = Map.of(BlockEntityType.BEACON, new BeaconRenderer());
    private Vec3 cameraPos;

    public void prepare(Vec3 cameraPos) {
        this.cameraPos = cameraPos;
    }

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity, S extends BlockEntityRenderState> BlockEntityRenderer<E, S> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E, S>) this.renderers.get(blockEntity.getType());
    }

    public <E extends BlockEntity, S extends BlockEntityRenderState> S tryExtractRenderState(
            E blockEntity, float partialTicks, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer<E, S> renderer = getRenderer(blockEntity);
        if (renderer == null || !blockEntity.hasLevel() || !renderer.shouldRender(blockEntity, this.cameraPos)) {
            return null;
        }
        S state = renderer.createRenderState();
        renderer.extractRenderState(blockEntity, state, partialTicks, this.cameraPos, crumblingOverlay);
        return state;
    }
}
