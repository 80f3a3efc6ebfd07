// Stand-in for Blaze3D's GraphicsResourceAllocator. Compiled against only.
package com.mojang.blaze3d.resource;

public interface GraphicsResourceAllocator {
    GraphicsResourceAllocator UNPOOLED = new GraphicsResourceAllocator() {};
}
