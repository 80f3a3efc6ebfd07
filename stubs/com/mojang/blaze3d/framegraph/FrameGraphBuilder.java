// Stand-in for Blaze3D's FrameGraphBuilder. Compiled against only: the upscalers that use it have no
// caller on this line.
package com.mojang.blaze3d.framegraph;

import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.resource.ResourceHandle;

public class FrameGraphBuilder {
    public <T> ResourceHandle<T> importExternal(String name, T resource) {
        return () -> resource;
    }

    public void execute(GraphicsResourceAllocator allocator) {
    }
}
