package com.selraro.potassium;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.impl.FabricLoaderImpl;

/** Adds a mod to the loader as a user does: a folder holding its fabric.mod.json. */
final class Mods {
    private Mods() {}

    static void add(String id) {
        try {
            Path folder = Files.createTempDirectory(id);
            Files.writeString(folder.resolve("fabric.mod.json"),
                    "{\"schemaVersion\": 1, \"id\": \"" + id + "\", \"version\": \"1.0\"}");
            FabricLoaderImpl.INSTANCE.addMod(folder);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
