// Stand-in for Mod Menu's com.terraformersmc.modmenu.api.ModMenuApi: the "modmenu" entrypoint type.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /** A mod without a settings screen gives a factory that makes none. */
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
