// Stand-in for the game's HUD: extractEffects draws one entry per active effect of the player.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * The game draws icons only where showIcon holds; this stub labels every effect in text.
 */
public class Gui {
    private final Minecraft minecraft;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void extractEffects(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (this.minecraft.player == null) {
            return;
        }
        int x = 0;
        for (MobEffectInstance effect : this.minecraft.player.getActiveEffects()) {
            String label = effect.getEffect().name() + " " + (effect.getAmplifier() + 1) + " (" + effect.getDuration() + ")";
            graphics.centeredText(this.minecraft.font, Component.literal(label), x, 1, 0xffffff);
            x += 25;
        }
    }
}
