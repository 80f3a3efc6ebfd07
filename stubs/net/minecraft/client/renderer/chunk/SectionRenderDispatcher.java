// Stand-in for the game's SectionRenderDispatcher: its RenderSection, one 16-block section of the world.
package net.minecraft.client.renderer.chunk;

import net.minecraft.core.BlockPos;

public class SectionRenderDispatcher {
    public record RenderSection(BlockPos origin) {}
}
