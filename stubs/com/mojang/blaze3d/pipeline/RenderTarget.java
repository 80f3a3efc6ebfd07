// Stand-in for Blaze3D's RenderTarget: a sized colour and depth pair. Compiled against only.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.GpuTexture;

public class RenderTarget {
    public int width;
    public int height;
    protected GpuTexture colorTexture;
    protected GpuTexture depthTexture;

    public GpuTexture getColorTexture() {
        return this.colorTexture;
    }

    public GpuTexture getDepthTexture() {
        return this.depthTexture;
    }
}
