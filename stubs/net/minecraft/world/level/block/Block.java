// Stand-in for the game's Block: a kind of block with its default state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultBlockState = new BlockState(this);

    public BlockState defaultBlockState() {
        return this.defaultBlockState;
    }
}
