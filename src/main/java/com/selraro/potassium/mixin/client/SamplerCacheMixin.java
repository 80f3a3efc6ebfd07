/*
 * Mixin on SamplerCache that adds no fields, methods or injections.
 */
package com.selraro.potassium.mixin.client;

import com.mojang.blaze3d.systems.SamplerCache;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = SamplerCache.class, priority = 900)
public abstract class SamplerCacheMixin {
}
