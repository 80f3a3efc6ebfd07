/*
 * Holds the frame hooks for the spatial render-scaling path; every hook has an empty body and
 * redirectMainTarget returns null, so calling them in any order changes no state.
 */
package com.selraro.potassium.optimise.render.superresolution;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;

/**
 * No-op hooks for the spatial render-scaling path.
 */
@Environment(EnvType.CLIENT)
public final class SpatialUpscaleState {
    private SpatialUpscaleState() {
    }

    public static void beginFrame(Minecraft minecraft, boolean renderLevel) {
    }

    public static RenderTarget redirectMainTarget(Minecraft minecraft) {
        return null;
    }

    public static void compositeBeforeGui() {
    }

    public static void endFrame() {
    }

    public static void destroy() {
    }
}
