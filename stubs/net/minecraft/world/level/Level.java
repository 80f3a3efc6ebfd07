// Stand-in for the game's Level: its game time, and light that comes from the sky alone: full above
// y 63, one level less for each block below, none from y 48 down.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class Level {
    private long gameTime;

    public long getGameTime() {
        return this.gameTime;
    }

    public void tickTime() {
        this.gameTime++;
    }

    /** Packed as the game packs light: block light in bits 4-7, sky light in bits 20-23. */
    public int getLightCoords(BlockPos pos) {
        int skyLight = Math.clamp(pos.getY() - 48, 0, 15);
        return skyLight << 20;
    }
}
