// Stand-in for Blaze3D's ResourceHandle: a frame graph's handle to a resource.
package com.mojang.blaze3d.resource;

@FunctionalInterface
public interface ResourceHandle<T> {
    T get();
}
