// Stand-in for the game's SoundEngine: plays nothing; it counts the ticks it was not paused for.
package net.minecraft.client.sounds;

public class SoundEngine {
    private int tickCount;

    public void tick(boolean paused) {
        if (!paused) {
            this.tickCount++;
        }
    }

    public String getChannelDebugString() {
        return "Sounds: 0 playing after " + this.tickCount + " ticks";
    }
}
