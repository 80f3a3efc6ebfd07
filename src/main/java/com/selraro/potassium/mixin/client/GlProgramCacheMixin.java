/*
 * Sends the first two glGetUniformLocation calls in GlProgram.setupUniforms through
 * ShaderStateCache.uniformLocation, and tells ShaderStateCache to clear this program's ID when the
 * program closes. The mixin plugin applies it only when the OpenGL backend is configured, and
 * never when Iris is loaded.
 */
package com.selraro.potassium.mixin.client;

import com.selraro.potassium.optimise.render.ShaderStateCache;
import com.mojang.blaze3d.opengl.GlProgram;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Caches hot-path shader uniform lookups and clears bookkeeping on program teardown.
 */
@Mixin(GlProgram.class)
public abstract class GlProgramCacheMixin {

    @Shadow @Final private int programId;

    /**
     * Ordinal 0 and 1 pick the first and second matching call in setupUniforms; any later calls
     * still go to GL directly.
     */
    @Redirect(
        method = "setupUniforms",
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
        method = "setupUniforms",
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
     * Injected at HEAD, so the entries for this program's ID are cleared before the original close
     * body runs.
     */
    @Inject(method = "close", at = @At("HEAD"))
    private void potassium$clearShaderCache(CallbackInfo ci) {
        ShaderStateCache.clearProgram(this.programId);
    }
}
