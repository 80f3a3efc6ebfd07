// Stand-in for the game's BeaconRenderState: a beacon's beam animation time.
package net.minecraft.client.renderer.blockentity.state;

public class BeaconRenderState extends BlockEntityRenderState {
    public float animationTime;
}
