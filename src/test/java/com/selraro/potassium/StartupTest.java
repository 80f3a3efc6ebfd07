/*
 * Runs the mod's startup in the host's order: the main entrypoints, then the client entrypoints,
 * then the CLIENT_STARTED event. @Order with OrderAnnotation fixes that order, because each step
 * depends on static state left by the one before it. One Minecraft instance made in @BeforeAll is
 * handed to the event. Each test captures the log through Logs.during and matches on fixed
 * phrases.
 */
package com.selraro.potassium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selraro.potassium.optimise.render.GpuCapabilities;
import com.selraro.potassium.optimise.render.ShaderDiskCache;
import com.selraro.potassium.platform.PlatformFeatures;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 1 to 3: the entrypoints and the client-started hook, in the order the host runs them. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartupTest {
    private static Minecraft client;

    @BeforeAll
    static void openClient() {
        client = new Minecraft();
    }

    @Test
    @Order(1)
    void commonInitLogsStartAndEnd() {
        // Runs onInitialize on every initializer registered under the main entrypoint key.
        String log = Logs.during(() -> FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)
                .forEach(ModInitializer::onInitialize));
        assertTrue(log.contains("Initialising common systems...") && log.contains("Common init complete."), log);
    }

    @Test
    @Order(2)
    void clientInitRaisesTheMainThreadAndLogsThePlatform() {
        // Priority is reset to normal first, so reading MAX_PRIORITY afterwards proves the client
        // init raised it.
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        String log = Logs.during(() -> FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
                .forEach(ClientModInitializer::onInitializeClient));
        assertEquals(Thread.MAX_PRIORITY, Thread.currentThread().getPriority());
        // The expected line is built from the same os.name and os.arch properties, with Apple
        // Silicon expected to be false.
        assertTrue(log.contains("Client init complete. OS: " + System.getProperty("os.name")
                + ", Arch: " + System.getProperty("os.arch") + ", Apple Silicon: false"), log);
        // No feature may be disabled or fall back during client init.
        assertFalse(log.contains("Disabling") || log.contains("FALLBACK"), log);
    }

    @Test
    @Order(3)
    void clientStartedProbesTheGlContextAndPreparesTheShaderCache() throws IOException {
        // The invoker passes the client to every listener registered for CLIENT_STARTED.
        String log = Logs.during(() -> ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client));
        assertTrue(log.contains("Graphics backend detected: OPENGL"), log);
        assertTrue(PlatformFeatures.isOpenGLBackendReady());
        assertTrue(PlatformFeatures.isAvailable(PlatformFeatures.Feature.GL_STATE_CACHE));
        assertTrue(PlatformFeatures.isAvailable(PlatformFeatures.Feature.GL_COMPUTE_PARTICLES));
        assertFalse(GpuCapabilities.renderer().isEmpty());

        // The cache directory is the absolute form of potassium/shader-cache under the working
        // directory, and the client-started hook creates it together with its two subfolders and
        // README.
        Path cache = ShaderDiskCache.cacheDirectory();
        assertEquals(Path.of("potassium", "shader-cache").toAbsolutePath(), cache);
        assertTrue(Files.isDirectory(cache.resolve("program-binaries")) && Files.isDirectory(cache.resolve("warmup")));
        assertTrue(Files.readString(cache.resolve("README.txt")).startsWith("Potassium shader cache"));
        // Loads the environment snapshot that the client-started hook wrote into metadata.
        Properties snapshot = new Properties();
        try (InputStream in = Files.newInputStream(cache.resolve("metadata/current-environment.properties"))) {
            snapshot.load(in);
        }
        assertEquals("26.2", snapshot.getProperty("minecraftVersion"));
        assertFalse(snapshot.getProperty("potassiumVersion").contains("unknown"));
        assertEquals("OpenGL", snapshot.getProperty("graphicsApi"));
        // The super resolution capability map is logged, with Off as the selected preference.
        assertTrue(log.contains("Super resolution capability map:") && log.contains("Selected preference: Off"), log);
    }
}
