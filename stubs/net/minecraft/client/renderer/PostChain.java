// Stand-in for the game's PostChain. Compiled against only: the upscalers that use it have no caller
// on this line.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.framegraph.FrameGraphBuilder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.ResourceHandle;

import net.minecraft.resources.Identifier;

public class PostChain {
    public static final Identifier MAIN_TARGET_ID = Identifier.withDefaultNamespace("main");

    public void addToFrame(FrameGraphBuilder frameGraph, int width, int height, TargetBundle targets) {
    }

    public interface TargetBundle {
        void replace(Identifier id, ResourceHandle<RenderTarget> target);

        ResourceHandle<RenderTarget> get(Identifier id);
    }
}
