/*
 * Lists the uniform-lookup cache modes, each holding a display name, a description and a default
 * entry limit of 0, 256 or 1024.
 */
package com.selraro.potassium.settings;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum ShaderCacheMode {
    OFF("Off", "Disabled", 0),
    SAFE("Safe", "Caches shader-pack uniform lookups only", 256),
    AGGRESSIVE("Aggressive", "Caches vanilla and shader-pack uniform lookups", 1024);

    private final String displayName;
    private final String description;
    private final int defaultEntryLimit;

    ShaderCacheMode(String displayName, String description, int defaultEntryLimit) {
        this.displayName = displayName;
        this.description = description;
        this.defaultEntryLimit = defaultEntryLimit;
    }

    public String displayName() {
        return this.displayName;
    }

    public String description() {
        return this.description;
    }

    public int defaultEntryLimit() {
        return this.defaultEntryLimit;
    }

    /**
     * True only for AGGRESSIVE; OFF and SAFE both return false.
     */
    public boolean cachesWithoutShaderPack() {
        return this == AGGRESSIVE;
    }

    /**
     * SAFE and AGGRESSIVE count as enabled, and OFF is the only mode with a zero entry limit.
     */
    public boolean enabled() {
        return this != OFF;
    }
}
