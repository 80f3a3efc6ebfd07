// Stand-in for Blaze3D's SamplerCache: only the class, which a mixin targets without changing it.
package com.mojang.blaze3d.systems;

public class SamplerCache {
}
