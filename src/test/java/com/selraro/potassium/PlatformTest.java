/*
 * Checks how PlatformFeatures and SafeExecutor behave together. A feature that reports available
 * has its optimised supplier run through SafeExecutor.run, and a throwing supplier turns the
 * feature off for the rest of the run. The backend choice comes from the
 * potassium.graphics.backend property or from options.txt in the working directory. Availability
 * is static, so each test checks that a feature is on before it makes that feature fail. The last
 * test leaves the property at opengl and deletes options.txt in finally.
 */
package com.selraro.potassium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.selraro.potassium.platform.PlatformFeatures;
import com.selraro.potassium.platform.PlatformFeatures.Feature;
import com.selraro.potassium.platform.SafeExecutor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

/** Job 18: platform features, their probes and fallbacks, and the configured backend. */
class PlatformTest {
    @Test
    void aRuntimeFailureDisablesTheFeatureForGood() {
        assertTrue(PlatformFeatures.isAvailable(Feature.VECTOR_API));
        // The optimised supplier throws, so run returns the fallback's value and logs the feature
        // name with the exception message; Logs.during returns the text logged while the lambda
        // runs.
        String log = Logs.during(() -> assertEquals("fallback",
                SafeExecutor.run(Feature.VECTOR_API, () -> { throw new IllegalStateException("lanes"); }, () -> "fallback")));
        assertTrue(log.contains("Disabling VECTOR_API — runtime failure: lanes"), log);
        assertFalse(PlatformFeatures.isAvailable(Feature.VECTOR_API));
        // fail() throws if the optimised supplier is called, so this passes only if run goes
        // straight to the fallback once the feature is off.
        assertEquals("fallback", SafeExecutor.run(Feature.VECTOR_API, () -> fail("optimised path after a failure"), () -> "fallback"));
    }

    @Test
    void glFeaturesFollowTheBackendAndABrokenFallbackDisablesTheFeature() {
        // Once Main.start has run, both GL features report available.
        Main.start();
        assertTrue(PlatformFeatures.isAvailable(Feature.GL_STATE_CACHE));
        assertTrue(PlatformFeatures.isAvailable(Feature.GL_COMPUTE_PARTICLES));

        assertThrows(IllegalStateException.class, () -> SafeExecutor.run(Feature.GL_STATE_CACHE,
                () -> fail("optimised path with a broken fallback"), () -> { throw new IllegalStateException("broken"); }));
        assertFalse(PlatformFeatures.isAvailable(Feature.GL_STATE_CACHE));

        // A blank backend name is reported as UNKNOWN. Announcing a non-OpenGL backend clears
        // OpenGL readiness, and GL_COMPUTE_PARTICLES goes off with it.
        PlatformFeatures.notifyNonOpenGlBackendReady(" ");
        assertEquals("UNKNOWN", PlatformFeatures.detectedBackendName());
        assertFalse(PlatformFeatures.isOpenGLBackendReady());
        assertFalse(PlatformFeatures.isAvailable(Feature.GL_COMPUTE_PARTICLES));
    }

    @Test
    void theBackendComesFromThePropertyElseFromTheFirstOptionsLine() throws IOException {
        Path options = Path.of("options.txt");
        try {
            // The system property takes precedence over options.txt; the mixed-case value "Vulkan"
            // still counts as Vulkan.
            System.setProperty("potassium.graphics.backend", "Vulkan");
            assertTrue(PlatformFeatures.isConfiguredForVulkanBackend());
            assertFalse(PlatformFeatures.isConfiguredForOpenGLBackend());

            System.clearProperty("potassium.graphics.backend");
            Files.deleteIfExists(options);
            // With no property and no options.txt, neither backend is reported as configured.
            assertFalse(PlatformFeatures.isConfiguredForVulkanBackend() || PlatformFeatures.isConfiguredForOpenGLBackend());

            // The first preferredGraphicsBackend line wins even with leading spaces and quotes
            // around "vulkan", so the later opengl line is ignored.
            Files.writeString(options, "fov:0.0\n  preferredGraphicsBackend:\"vulkan\"\npreferredGraphicsBackend:opengl\n");
            assertTrue(PlatformFeatures.isConfiguredForVulkanBackend());
            assertFalse(PlatformFeatures.isConfiguredForOpenGLBackend());

            // open_gl is accepted as an OpenGL spelling.
            Files.writeString(options, "preferredGraphicsBackend:open_gl\n");
            assertTrue(PlatformFeatures.isConfiguredForOpenGLBackend());
        } finally {
            System.setProperty("potassium.graphics.backend", "opengl");
            Files.deleteIfExists(options);
        }
    }
}
