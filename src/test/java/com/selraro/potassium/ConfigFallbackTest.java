/*
 * Writes a settings file where one setting is valid and every other holds a value load cannot use,
 * then checks through get() that each bad one fell back to its own default while the valid one was
 * kept. The check needs this to be the first get() in the JVM, since the file is only read on the
 * first call.
 */
package com.selraro.potassium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.selraro.potassium.optimise.render.ShaderStateCache;
import com.selraro.potassium.settings.PotassiumConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** A broken settings file: each unknown value falls back to its own default, the rest are kept. */
class ConfigFallbackTest {
    @Test
    void unknownValuesFallBackToTheirDefaults() throws IOException {
        Path file = Path.of("config", "potassium.properties");
        Files.createDirectories(file.getParent());
        // FSR9 is not an algorithm name and becomes Off. "maybe" parses as false, the empty mode
        // falls back to OFF, and 300 is not in the size cycle, so it becomes Auto.
        Files.writeString(file, "superResolution=FSR9\nfsr1Quality=PERFORMANCE\nfsr3FrameGeneration=maybe\n"
                + "shaderCacheMode=\nshaderCacheSize=300\n");
        try {
            PotassiumConfig config = PotassiumConfig.get();

            assertNull(config.selectedSuperResolutionAlgorithm());
            assertEquals("FSR1 quality: Performance (2.0x)", config.fsr1QualityButtonLabel());
            assertEquals("FSR3 frame generation: Off", config.fsr3FrameGenerationButtonLabel());
            assertEquals("Shader cache: Off", config.shaderCacheModeButtonLabel());
            assertEquals("Shader cache size: Auto", config.shaderCacheSizeButtonLabel());
            // load configured the cache with the fallback mode, so the cache's own status reports
            // Off too.
            assertEquals("Shader cache: Off. Enable Safe mode when using shader packs.", ShaderStateCache.statusLine());
        } finally {
            // Removes the file so later tests do not read these values.
            Files.delete(file);
        }
    }
}
