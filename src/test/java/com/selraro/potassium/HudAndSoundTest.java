/*
 * Checks two throttles in the game's client classes. The HUD effect list is extracted once per
 * frame and again when the effects or the level time change. The sound engine writes its channel
 * debug line on the 200th tick, which Logs captures from standard error.
 */
package com.selraro.potassium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** Jobs 9 and 15: the HUD effects throttle and the sound engine's debug line. */
class HudAndSoundTest {
    @Test
    void effectsAreExtractedOncePerFrameWhileTheyStayTheSame() {
        Minecraft client = Main.start();
        Level level = new Level();
        client.player = new LocalPlayer(level);
        MobEffect speed = new MobEffect("speed");
        client.player.addEffect(new MobEffectInstance(speed, 200, 0, false, true));
        client.player.addEffect(new MobEffectInstance(new MobEffect("haste"), 200, 1, false, true));
        Gui gui = new Gui(client);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();

        gui.extractEffects(graphics, null);
        gui.extractEffects(graphics, null);
        // Two effects give two lines, and the second call on the same extractor added none.
        assertEquals(2, graphics.lines().size());
        GuiGraphicsExtractor nextFrame = new GuiGraphicsExtractor();
        gui.extractEffects(nextFrame, null);
        // A fresh extractor counts as a new frame, so both effects are extracted again.
        assertEquals(2, nextFrame.lines().size());

        // Raising the speed amplifier changes the effect list, so the same extractor gets both
        // lines again, for 4 in total.
        client.player.addEffect(new MobEffectInstance(speed, 200, 1, false, true));
        gui.extractEffects(graphics, null);
        assertEquals(4, graphics.lines().size());

        // After the level time advances, only the first of the next two calls extracts, bringing
        // the total from 4 to 6.
        level.tickTime();
        gui.extractEffects(graphics, null);
        gui.extractEffects(graphics, null);
        assertEquals(6, graphics.lines().size());
    }

    @Test
    void theChannelDebugLineIsLoggedEvery200thTick() {
        SoundEngine engine = new SoundEngine();
        String quiet = Logs.during(() -> {
            // 199 ticks pass without the line; the 200th tick below writes it.
            for (int i = 0; i < 199; i++) {
                engine.tick(false);
            }
        });
        assertFalse(quiet.contains("SoundEngine:"), quiet);
        String log = Logs.during(() -> engine.tick(false));
        assertTrue(log.contains("[Potassium] SoundEngine: Sounds: 0 playing after 200 ticks"), log);
    }
}
