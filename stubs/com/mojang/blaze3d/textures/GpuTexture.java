// Stand-in for Blaze3D's GpuTexture. Compiled against only.
package com.mojang.blaze3d.textures;

public abstract class GpuTexture {
}
