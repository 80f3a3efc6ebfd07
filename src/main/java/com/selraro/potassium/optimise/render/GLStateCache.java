package com.selraro.potassium.optimise.render;

import java.util.Arrays;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

/**
 * Minimal OpenGL state cache for texture unit binding.
 */
@Environment(EnvType.CLIENT)
public final class GLStateCache {

    private static final int MAX_TEXTURE_UNITS = 16;
    /**
     * -1 marks a unit as unknown, so the next bind there always reaches GL. 0 is a real texture ID
     * (unbind), so it cannot serve as that marker.
     */
    private static final int[] BOUND_TEXTURES = new int[MAX_TEXTURE_UNITS];

    static {
        Arrays.fill(BOUND_TEXTURES, -1);
    }

    private GLStateCache() {}

    /**
     * Bind a 2D texture to the given unit, skipping the call if already bound.
     *
     * @param unit    texture unit index (0-based)
     * @param texture texture ID
     */
    public static void bindTexture2D(int unit, int texture) {
        // Units outside the tracked range always bind directly and are never cached.
        if (unit < 0 || unit >= MAX_TEXTURE_UNITS) {
            rawBind(unit, texture);
            return;
        }

        // A skip is only correct if nothing else rebound this unit. Other binders must call
        // invalidateUnit.
        if (BOUND_TEXTURES[unit] != texture) {
            rawBind(unit, texture);
            BOUND_TEXTURES[unit] = texture;
        }
    }

    private static void rawBind(int unit, int texture) {
        // This leaves the active texture unit switched to the given unit, and the cache does not
        // track or restore that.
        GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
    }

    /** Call when GL state is fully reset (e.g. context recreated). */
    public static void invalidateAll() {
        Arrays.fill(BOUND_TEXTURES, -1);
    }

    /** Call when another system directly binds a texture we track. */
    public static void invalidateUnit(int unit) {
        if (unit >= 0 && unit < MAX_TEXTURE_UNITS) {
            BOUND_TEXTURES[unit] = -1;
        }
    }
}
