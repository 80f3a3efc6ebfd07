// Stand-in for Mod Menu's com.terraformersmc.modmenu.api.ConfigScreenFactory: makes a mod's settings
// screen on top of the screen it was opened from.
package com.terraformersmc.modmenu.api;

import net.minecraft.client.gui.screens.Screen;

@FunctionalInterface
public interface ConfigScreenFactory<S extends Screen> {
    S create(Screen parent);
}
