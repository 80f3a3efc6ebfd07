// Stand-in for the game's ModelFeatureRenderer: its CrumblingOverlay type, in the descriptor that
// BlockEntityRenderDispatcherMixin targets.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    public record CrumblingOverlay(int progress) {}
}
