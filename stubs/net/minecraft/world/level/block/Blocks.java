// Stand-in for the game's block registry: the blocks the stand-in block entities need.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block BEACON = new Block();

    private Blocks() {}
}
