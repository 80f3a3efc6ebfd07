/*
 * Common Fabric entry point that holds the mod ID and the shared SLF4J logger; its initialiser
 * only logs start and completion messages.
 */
package com.selraro.potassium;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Potassium common entry point.
 */
public class PotassiumInit implements ModInitializer {

    public static final String MOD_ID = "potassium";
    /**
     * The client entry point logs through this same logger instance.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("[Potassium] Initialising common systems...");

        // Client-only hooks are in PotassiumClientInit.

        LOGGER.info("[Potassium] Common init complete.");
    }
}
