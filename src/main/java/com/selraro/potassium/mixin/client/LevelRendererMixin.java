/*
 * Targets LevelRenderer at priority 900 but declares no members, so it injects nothing.
 */
package com.selraro.potassium.mixin.client;

import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = LevelRenderer.class, priority = 900)
public abstract class LevelRendererMixin {
}
