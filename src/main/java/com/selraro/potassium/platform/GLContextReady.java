/*
 * Hooks client startup so that, once the client has started, the graphics backend is detected and
 * PlatformFeatures is told which backend is live. This settles the GL-dependent features before
 * the shader cache and diagnostics run.
 */
package com.selraro.potassium.platform;

import com.selraro.potassium.PotassiumInit;
import com.selraro.potassium.optimise.render.GpuCapabilities;
import com.selraro.potassium.optimise.render.GraphicsBackendDetector;
import com.selraro.potassium.optimise.render.ShaderDiskCache;
import com.selraro.potassium.optimise.render.superresolution.SuperResolutionDiagnostics;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.client.Minecraft;

@Environment(EnvType.CLIENT)
public final class GLContextReady {

    private GLContextReady() {}

    public static void register() {
        ClientLifecycleEvents.CLIENT_STARTED.register((Minecraft client) -> {
            GraphicsBackendDetector.Backend backend = GraphicsBackendDetector.detect();
            PotassiumInit.LOGGER.info("[Potassium] Graphics backend detected: {}",
                    GraphicsBackendDetector.summary());

            // Only an OpenGL backend triggers the GL feature probes and GPU capability queries.
            // Any other backend disables GL_STATE_CACHE and GL_COMPUTE_PARTICLES instead.
            if (backend == GraphicsBackendDetector.Backend.OPENGL) {
                PlatformFeatures.notifyGLContextReady();
                GpuCapabilities.probe();
            } else {
                PlatformFeatures.notifyNonOpenGlBackendReady(backend.name());
            }
            // Runs for every backend, after the feature states are settled.
            ShaderDiskCache.initialize();
            SuperResolutionDiagnostics.logOnce();
        });
    }
}
