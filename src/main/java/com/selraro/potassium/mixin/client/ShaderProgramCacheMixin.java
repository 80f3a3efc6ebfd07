/*
 * Sends the first two uniform-location lookups in method_62900 of class_5944 through the static
 * ShaderStateCache instead of straight to GlStateManager. When close starts, it drops the cache
 * entries for this instance's stored program value, so cached locations are released before the
 * rest of close runs.
 */
package com.selraro.potassium.mixin.client;

import com.selraro.potassium.optimise.render.ShaderStateCache;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5944;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_5944.class)
public abstract class ShaderProgramCacheMixin {

    /**
     * Shadowed so the close hook can tell ShaderStateCache which program's entries to drop.
     */
    @Shadow @Final private int field_29493;

    /**
     * Ordinal 0 picks only the first _glGetUniformLocation call in method_62900, and the next
     * redirect takes the second. Any later calls still go to GlStateManager.
     */
    @Redirect(
            method = "method_62900",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/opengl/GlStateManager;_glGetUniformLocation(ILjava/lang/CharSequence;)I",
                    ordinal = 0
            )
    )
    private int potassium$cacheUtbLocation(int program, CharSequence name) {
        return ShaderStateCache.uniformLocation(program, name);
    }

    @Redirect(
            method = "method_62900",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/opengl/GlStateManager;_glGetUniformLocation(ILjava/lang/CharSequence;)I",
                    ordinal = 1
            )
    )
    private int potassium$cacheSamplerLocation(int program, CharSequence name) {
        return ShaderStateCache.uniformLocation(program, name);
    }

    /**
     * Injected at HEAD so the cache is cleared before any of close's own code runs.
     */
    @Inject(method = "close", at = @At("HEAD"))
    private void potassium$clearShaderCache(CallbackInfo ci) {
        ShaderStateCache.clearProgram(this.field_29493);
    }
}
