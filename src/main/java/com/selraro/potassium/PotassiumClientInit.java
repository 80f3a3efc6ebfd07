/*
 * Client-side Fabric entry point. On client initialisation it logs a start message, registers the
 * GL context hook, asks the macOS thread scheduler to set the main thread's priority, and then
 * logs the cached OS name and architecture with the Apple Silicon check from PlatformFeatures.
 */
package com.selraro.potassium;

import com.selraro.potassium.platform.GLContextReady;
import com.selraro.potassium.platform.PlatformFeatures;
import com.selraro.potassium.platform.SystemPropertyCache;
import com.selraro.potassium.platform.macos.MacOSThreadScheduler;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Potassium client-side entry point.
 *
 * Registers platform-specific hooks and logs the detected platform.
 */
@Environment(EnvType.CLIENT)
public class PotassiumClientInit implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Logs through PotassiumInit's shared logger, which is named by the mod ID.
        PotassiumInit.LOGGER.info("[Potassium] Initialising client systems...");

        // Platform hooks
        GLContextReady.register();
        MacOSThreadScheduler.setMainThreadPriority();

        PotassiumInit.LOGGER.info(
                "[Potassium] Client init complete. OS: {}, Arch: {}, Apple Silicon: {}",
                SystemPropertyCache.OS_NAME,
                SystemPropertyCache.OS_ARCH,
                PlatformFeatures.isMacOSAArch64()
        );
    }
}
