/*
 * Gives Mod Menu a factory for Potassium's settings screen; the constructor reference builds a new
 * PotassiumConfigScreen from the parent screen each time Mod Menu invokes it.
 */
package com.selraro.potassium.compat.modmenu;

import com.selraro.potassium.settings.PotassiumConfigScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Mod Menu integration for Potassium settings.
 */
@Environment(EnvType.CLIENT)
public final class PotassiumModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return PotassiumConfigScreen::new;
    }
}
