// Stand-in for Blaze3D's GlTexture: a texture with its GL name. Compiled against only.
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.textures.GpuTexture;

public class GlTexture extends GpuTexture {
    private final int id;

    public GlTexture(int id) {
        this.id = id;
    }

    public int glId() {
        return this.id;
    }
}
