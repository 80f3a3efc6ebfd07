/*
 * Starts the game over a saved file with two non-default settings, then opens the mod's config
 * screen through the first Mod Menu entrypoint, as Mod Menu would. The test checks that the labels
 * show the saved values, presses each setting button, and checks the new labels, the drawn text,
 * the cache status and the file written back. It ends by checking that Done returns to the parent
 * screen.
 */
package com.selraro.potassium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selraro.potassium.optimise.render.ShaderStateCache;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 4: the settings screen, opened as Mod Menu opens it, over settings saved by an earlier run. */
class ConfigScreenTest {
    private static final Path FILE = Path.of("config", "potassium.properties");

    @BeforeAll
    static void startWithSavedSettings() throws IOException {
        Files.createDirectories(FILE.getParent());
        // Only two keys are written, so the other three settings start at their defaults. The
        // first labels therefore mix saved and default values.
        Files.writeString(FILE, "fsr3FrameGeneration=true\nshaderCacheSize=512\n");
        Main.start();
    }

    @AfterAll
    static void forgetSettings() throws IOException {
        Files.deleteIfExists(FILE);
    }

    @Test
    void eachPressCyclesRelabelsAndSavesUntilDoneReturnsToTheParent() throws IOException {
        Minecraft client = Minecraft.getInstance();
        Screen parent = new Screen(Component.literal("Mods")) {};
        client.setScreenAndShow(parent);
        ModMenuApi modMenu = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
        Screen screen = modMenu.getModConfigScreenFactory().create(parent);
        client.setScreenAndShow(screen);
        // The button order is super resolution, FSR1 quality, shader cache mode, FSR3 frame
        // generation, cache size, then Done; the indexes below rely on it.
        List<Button> buttons = screen.children();

        assertEquals(List.of("Super resolution: Off", "FSR1 quality: Quality (1.5x)", "Shader cache: Off",
                "FSR3 frame generation: On", "Shader cache size: 512 entries", "Done"), labels(buttons));
        assertTrue(text(screen).contains("Status: off."), text(screen));

        // Off moves to the first algorithm, Quality moves to Balanced, and two presses take the
        // cache from Off to Aggressive. FSR3 frame generation turns from true to false, and 512
        // moves to 1024.
        buttons.get(0).onPress();
        buttons.get(1).onPress();
        buttons.get(2).onPress();
        buttons.get(2).onPress();
        buttons.get(3).onPress();
        buttons.get(4).onPress();

        assertEquals(List.of("Super resolution: Potassium Spatial Upscale (experimental)", "FSR1 quality: Balanced (1.7x)",
                "Shader cache: Aggressive", "FSR3 frame generation: Off", "Shader cache size: 1024 entries", "Done"), labels(buttons));
        String text = text(screen);
        assertTrue(text.contains("Status: UNAVAILABLE - temporarily disabled"), text);
        // This is the help line at Balanced quality for the fixed 1920x1080 reference output.
        assertTrue(text.contains("FSR1 quality Balanced renders 1129x635 for a 1920x1080 output. FSR3 frame generation is off."), text);
        assertTrue(text.contains("Native bridge: no native backend path is defined for this algorithm"), text);
        assertTrue(ShaderStateCache.statusLine().startsWith("Shader cache: Aggressive active"), ShaderStateCache.statusLine());
        assertTrue(text.contains(ShaderStateCache.statusLine() + " Caches vanilla and shader-pack uniform lookups"), text);

        // Each press saved, so the file now holds the constant names of the new values.
        Properties saved = new Properties();
        try (InputStream in = Files.newInputStream(FILE)) {
            saved.load(in);
        }
        assertEquals("POTASSIUM_SPATIAL", saved.getProperty("superResolution"));
        assertEquals("BALANCED", saved.getProperty("fsr1Quality"));
        assertEquals("AGGRESSIVE", saved.getProperty("shaderCacheMode"));
        assertEquals("false", saved.getProperty("fsr3FrameGeneration"));
        assertEquals("1024", saved.getProperty("shaderCacheSize"));

        buttons.get(5).onPress();
        assertSame(parent, client.screen);
    }

    private static List<String> labels(List<Button> buttons) {
        return buttons.stream().map(button -> button.getMessage().getString()).toList();
    }

    private static String text(Screen screen) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // Draws the screen into a recording extractor; joining its lines lets one contains check
        // match text on any line.
        screen.extractRenderState(graphics, 0, 0, 0.0f);
        return String.join(" ", graphics.lines());
    }
}
