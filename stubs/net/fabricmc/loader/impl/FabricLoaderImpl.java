// Stand-in for Fabric Loader's implementation. It does the loader's real work on a small scale: it
// knows the mods from the fabric.mod.json files on the class path and from those a user adds (with
// -Dfabric.addMods=path[:path...], each a mod folder, a mod jar or the fabric.mod.json itself; their
// classes are not loaded), plus the built-in "minecraft", "fabricloader" and "java"; it answers
// isModLoaded and versions from them, instantiates entrypoints, and gives the working directory as
// the game directory with config/ in it.
package net.fabricmc.loader.impl;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoaderImpl implements FabricLoader {
    public static final String MINECRAFT_VERSION = "26.2";
    private static final String MOD_JSON = "fabric.mod.json";

    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final Map<String, Mod> mods = new ConcurrentHashMap<>();
    private final Path gameDir = Path.of("").toAbsolutePath();

    private FabricLoaderImpl() {
        addBuiltin("minecraft", MINECRAFT_VERSION);
        addBuiltin("fabricloader", "stand-in");
        addBuiltin("java", Integer.toString(Runtime.version().feature()));
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources(MOD_JSON))) {
                readMod(url);
            }
            for (String path : System.getProperty("fabric.addMods", "").split(File.pathSeparator)) {
                if (!path.isBlank()) {
                    addMod(Path.of(path));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Adds a mod as -Dfabric.addMods does: a folder or jar holding fabric.mod.json, or the file itself. */
    public void addMod(Path path) throws IOException {
        if (Files.isDirectory(path)) {
            readMod(path.resolve(MOD_JSON).toUri().toURL());
        } else if (path.toString().endsWith(".jar")) {
            readMod(URI.create("jar:" + path.toUri() + "!/" + MOD_JSON).toURL());
        } else {
            readMod(path.toUri().toURL());
        }
    }

    /** The mixin configurations that the mods' fabric.mod.json files name. */
    public List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        this.mods.values().forEach(mod -> configs.addAll(mod.mixins()));
        return configs;
    }

    /** Whether a class loaded from this code source belongs to a mod. */
    public boolean isModLocation(String location) {
        return this.mods.values().stream().anyMatch(mod -> location.equals(mod.location()));
    }

    @Override
    public boolean isModLoaded(String id) {
        return this.mods.containsKey(id);
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(this.mods.get(id));
    }

    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (Mod mod : this.mods.values()) {
            for (String className : mod.entrypoints().getOrDefault(key, List.of())) {
                try {
                    Class<?> entrypointClass = Class.forName(className, true, ClassLoader.getSystemClassLoader());
                    entrypoints.add(type.cast(entrypointClass.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not create " + key + " entrypoint " + className + " of " + mod.id(), e);
                }
            }
        }
        return entrypoints;
    }

    @Override
    public Path getGameDir() {
        return this.gameDir;
    }

    @Override
    public Path getConfigDir() {
        return this.gameDir.resolve("config");
    }

    private void addBuiltin(String id, String version) {
        this.mods.put(id, new Mod(id, version, Map.of(), List.of(), null));
    }

    private void readMod(URL url) throws IOException {
        JsonObject json;
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            json = new Gson().fromJson(reader, JsonObject.class);
        }
        Map<String, List<String>> entrypoints = new HashMap<>();
        if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("entrypoints").entrySet()) {
                entrypoints.put(entry.getKey(), strings(entry.getValue()));
            }
        }
        List<String> mixins = json.has("mixins") ? strings(json.get("mixins")) : List.of();
        // Classes of a mod found on the class path come from the folder or jar that holds its
        // fabric.mod.json.
        String location = url.toString().substring(0, url.toString().length() - MOD_JSON.length());
        if (location.startsWith("jar:")) {
            location = location.substring("jar:".length(), location.length() - "!/".length());
        }
        String id = json.get("id").getAsString();
        this.mods.put(id, new Mod(id, json.get("version").getAsString(), entrypoints, mixins, location));
    }

    private static List<String> strings(JsonElement array) {
        List<String> values = new ArrayList<>();
        array.getAsJsonArray().forEach(element -> values.add(element.getAsString()));
        return values;
    }

    private record Mod(String id, String version, Map<String, List<String>> entrypoints, List<String> mixins, String location)
            implements ModContainer, ModMetadata, Version {
        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public Version getVersion() {
            return this;
        }

        @Override
        public String getFriendlyString() {
            return this.version;
        }
    }
}
