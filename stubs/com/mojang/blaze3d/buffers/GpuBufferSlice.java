// Stand-in for Blaze3D's GpuBufferSlice: a type in LevelRenderer.render's descriptor.
package com.mojang.blaze3d.buffers;

public class GpuBufferSlice {
}
