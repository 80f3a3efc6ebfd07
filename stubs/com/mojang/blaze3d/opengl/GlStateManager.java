// Stand-in for Blaze3D's GlStateManager: the GL call that the uniform caches redirect.
package com.mojang.blaze3d.opengl;

import org.lwjgl.opengl.GL20;

public final class GlStateManager {
    private GlStateManager() {}

    public static int _glGetUniformLocation(int program, CharSequence name) {
        return GL20.glGetUniformLocation(program, name);
    }
}
