/*
 * Asks the mixin plugin whether mixins apply under different backends, operating systems and added
 * mods. The tests run in a fixed order because they change JVM-wide state. The backend property is
 * set back to opengl afterwards, but the mods added in the last test stay for the rest of the run,
 * which would change the earlier answers.
 */
package com.selraro.potassium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selraro.potassium.mixin.PotassiumMixinPlugin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 5: which mixins the plugin lets apply, by compatibility, backend and platform. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MixinPluginTest {
    private static final String CLIENT = "com.selraro.potassium.mixin.client.";
    private final PotassiumMixinPlugin plugin = new PotassiumMixinPlugin();

    @Test
    @Order(1)
    void everyListedMixinButTheEntityLightCacheAppliesToAnOpenGlGame() throws IOException {
        JsonObject config;
        // Reads the mixin list from the classpath. Its names carry a client. prefix, which is
        // stripped before the package prefix is added.
        try (Reader reader = new InputStreamReader(getClass().getResourceAsStream("/potassium.mixins.json"), StandardCharsets.UTF_8)) {
            config = new Gson().fromJson(reader, JsonObject.class);
        }
        List<String> refused = new ArrayList<>();
        config.getAsJsonArray("client").forEach(name -> {
            if (!apply(name.getAsString().substring("client.".length()))) {
                refused.add(name.getAsString());
            }
        });
        // In an OpenGL game with no extra mods, only the entity light cache mixin is refused.
        assertEquals(List.of("client.EntityLightCacheMixin"), refused);
    }

    @Test
    @Order(2)
    void backendRulesFollowTheConfiguredBackend() {
        try {
            // The backend is read from this system property each time the plugin is asked.
            System.setProperty("potassium.graphics.backend", "vulkan");
            assertFalse(apply("GlProgramCacheMixin"));
            assertFalse(apply("GameRendererMixin"));
            assertTrue(apply("WorldRendererSpatialUpscaleMixin"));
            System.setProperty("potassium.graphics.backend", "metal");
            assertFalse(apply("SamplerCacheMixin"));
            assertTrue(apply("TextRendererMixin"));
        } finally {
            // Sets the backend back to opengl so the later tests see the default backend.
            System.setProperty("potassium.graphics.backend", "opengl");
        }
    }

    @Test
    @Order(3)
    void platformRulesFollowTheOperatingSystem() {
        // The expected answers come from the JVM's own os.name and os.arch, so this test passes on
        // any machine.
        boolean macOS = System.getProperty("os.name").toLowerCase().contains("mac");
        assertEquals(macOS, apply("MacOSMemoryPressureMixin"));
        assertEquals(macOS, apply("MetalAppleSiliconMixin"));
        assertEquals(macOS && "aarch64".equals(System.getProperty("os.arch")), apply("UnifiedMemoryMixin"));
        assertEquals(!macOS, apply("GLComputeParticleMixin"));
    }

    @Test
    @Order(4)
    void modsAUserAddsVetoTheMixinsTheyOwn() {
        assertTrue(apply("LevelRendererMixin"));
        // Sodium vetoes the level renderer mixins but not the spatial upscale one. Adding Iris
        // then vetoes the program caches and the spatial upscale mixin as well.
        Mods.add("sodium");
        assertFalse(apply("LevelRendererMixin"));
        assertFalse(apply("LevelRendererOcclusionMixin"));
        assertTrue(apply("LevelRendererSpatialUpscaleMixin"));
        assertTrue(apply("GlProgramCacheMixin"));
        Mods.add("iris");
        assertFalse(apply("GlProgramCacheMixin"));
        assertFalse(apply("ShaderProgramCacheMixin"));
        assertFalse(apply("LevelRendererSpatialUpscaleMixin"));
        Mods.add("lithium");
        Mods.add("c2me");
        Mods.add("servercore");
        Mods.add("entityculling");
        // These mixins sit outside the client package, so their full names are passed directly.
        assertFalse(plugin.shouldApplyMixin("x", "com.selraro.potassium.mixin.HopperBlockEntityMixin"));
        assertFalse(apply("ChunkGeneratorMixin"));
        assertFalse(plugin.shouldApplyMixin("x", "com.selraro.potassium.mixin.ServerScoreboardMixin"));
        assertFalse(apply("EntityCullingMixin"));
        assertTrue(apply("TextRendererMixin"));
    }

    private boolean apply(String simpleName) {
        return plugin.shouldApplyMixin("target", CLIENT + simpleName);
    }
}
