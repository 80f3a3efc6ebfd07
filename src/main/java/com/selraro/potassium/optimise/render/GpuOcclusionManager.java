/*
 * Keeps a per-section visibility flag from occlusion checks in a concurrent map that callers write
 * with setVisibility, read with isVisible and empty with clear.
 */
package com.selraro.potassium.optimise.render;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;

@Environment(EnvType.CLIENT)
public final class GpuOcclusionManager {
    private static final Map<SectionRenderDispatcher.RenderSection, Boolean> occlusionResults = new ConcurrentHashMap<>();

    private GpuOcclusionManager() {
    }

    public static boolean isVisible(SectionRenderDispatcher.RenderSection section) {
        // A section with no stored result counts as visible, so after clear() every section draws
        // until new results are stored.
        return occlusionResults.getOrDefault(section, true);
    }

    public static void setVisibility(SectionRenderDispatcher.RenderSection section, boolean visible) {
        occlusionResults.put(section, visible);
    }

    public static void clear() {
        occlusionResults.clear();
    }
}
