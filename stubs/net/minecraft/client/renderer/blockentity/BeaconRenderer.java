// Stand-in for the game's BeaconRenderer: seen from 256 blocks; the beam's animation follows game time.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.blockentity.state.BeaconRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.phys.Vec3;

public class BeaconRenderer implements BlockEntityRenderer<BeaconBlockEntity, BeaconRenderState> {
    @Override
    public BeaconRenderState createRenderState() {
        return new BeaconRenderState();
    }

    @Override
    public void extractRenderState(BeaconBlockEntity beacon, BeaconRenderState state, float partialTicks, Vec3 cameraPosition,
                                   ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(beacon, state, partialTicks, cameraPosition, breakProgress);
        state.animationTime = beacon.getLevel().getGameTime() + partialTicks;
    }

    /**
     * The game also overrides shouldRender to measure this distance horizontally; this stub keeps
     * the default 3D check.
     */
    @Override
    public int getViewDistance() {
        return 256;
    }
}
