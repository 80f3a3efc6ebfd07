/*
 * Lists the FSR1 quality presets, each with a label and the factor that divides the output size to
 * give the render size.
 */
package com.selraro.potassium.optimise.render.superresolution;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum Fsr1QualityMode {
    ULTRA_QUALITY("Ultra Quality", 1.3f),
    QUALITY("Quality", 1.5f),
    BALANCED("Balanced", 1.7f),
    PERFORMANCE("Performance", 2.0f);

    private final String displayName;
    private final float scaleFactor;

    Fsr1QualityMode(String displayName, float scaleFactor) {
        this.displayName = displayName;
        this.scaleFactor = scaleFactor;
    }

    public String displayName() {
        return this.displayName;
    }

    public float scaleFactor() {
        return this.scaleFactor;
    }

    public int inputWidth(int outputWidth) {
        // Example: a 1920 output gives 1280 at QUALITY (1.5), and 1476.9, rounded to 1477, at
        // ULTRA_QUALITY (1.3). The floor of 1 keeps a zero-size output from giving a zero-size
        // input.
        return Math.max(1, Math.round(outputWidth / this.scaleFactor));
    }

    public int inputHeight(int outputHeight) {
        return Math.max(1, Math.round(outputHeight / this.scaleFactor));
    }
}
