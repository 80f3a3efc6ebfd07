// Stand-in for the Minecraft client: plain, with no world, no game loop and no drawing. Creating it
// opens the game's window (see RenderSystem.initRenderer); it holds the player, the options, the font
// and the screen shown.
package net.minecraft.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ShaderManager;

public class Minecraft {
    /** The GUI-scaled size of the 854x480 window. */
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public LocalPlayer player;
    public Screen screen;
    private final ShaderManager shaderManager = new ShaderManager();

    public Minecraft() {
        instance = this;
        RenderSystem.initRenderer();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ShaderManager getShaderManager() {
        return this.shaderManager;
    }

    public void setScreenAndShow(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }
}
