/*
 * Prepares a cache folder at potassium/shader-cache under the game directory, with metadata,
 * program-binaries and warmup subfolders, a README written only once, and a properties snapshot of
 * versions, Java, OS and graphics descriptions rewritten on every successful initialize. It then
 * prunes the tree: files older than 30 days are deleted, and if the rest still exceed 64 MiB the
 * oldest are deleted until they fit. An IO or runtime failure is logged and leaves initialized
 * false, so a later call retries; cacheDirectory may already be set after such a failure.
 */
package com.selraro.potassium.optimise.render;

import com.selraro.potassium.PotassiumInit;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Creates Potassium-managed shader metadata storage outside the user mod folder.
 */
@Environment(EnvType.CLIENT)
public final class ShaderDiskCache {

    /**
     * 64 MiB, i.e. 67,108,864 bytes, summed across every non-README file in the tree.
     */
    private static final long MAX_CACHE_BYTES = 64L * 1024L * 1024L;
    /**
     * 30 days, i.e. 2,592,000,000 ms.
     */
    private static final long MAX_FILE_AGE_MILLIS = 30L * 24L * 60L * 60L * 1000L;

    /**
     * Volatile and set only after every step succeeds, so a failed setup is attempted again on the
     * next initialize call.
     */
    private static volatile boolean initialized;
    private static Path cacheDirectory;

    private ShaderDiskCache() {}

    public static synchronized void initialize() {
        if (initialized) return;

        try {
            cacheDirectory = FabricLoader.getInstance()
                    .getGameDir()
                    .resolve("potassium")
                    .resolve("shader-cache");

            Files.createDirectories(cacheDirectory.resolve("metadata"));
            Files.createDirectories(cacheDirectory.resolve("program-binaries"));
            Files.createDirectories(cacheDirectory.resolve("warmup"));

            writeReadme(cacheDirectory.resolve("README.txt"));
            writeEnvironmentSnapshot(cacheDirectory.resolve("metadata").resolve("current-environment.properties"));
            pruneCache(cacheDirectory);

            initialized = true;
            PotassiumInit.LOGGER.info("[Potassium] Shader cache directory ready: {}", cacheDirectory);
        } catch (IOException | RuntimeException e) {
            PotassiumInit.LOGGER.warn("[Potassium] Shader cache directory unavailable; continuing without disk shader metadata.", e);
        }
    }

    public static Path cacheDirectory() {
        return cacheDirectory;
    }

    private static void writeReadme(Path readme) throws IOException {
        // An existing README is never overwritten, so local edits to it survive restarts.
        if (Files.exists(readme)) return;
        Files.writeString(readme, """
                Potassium shader cache
                =======================
                
                This folder stores Potassium shader-cache metadata and future-safe warm-up artifacts.
                It is separate from Iris' own shader cache so shader packs can keep their expected pipeline state.
                Potassium only keeps bounded, driver-keyed metadata here unless a future backend safely supports binary program reuse.
                """, StandardCharsets.UTF_8);
    }

    private static void writeEnvironmentSnapshot(Path file) throws IOException {
        Properties properties = new Properties();
        properties.setProperty("updatedAt", Instant.now().toString());
        properties.setProperty("cacheSchema", "1");
        properties.setProperty("minecraftVersion", modVersion("minecraft"));
        properties.setProperty("potassiumVersion", modVersion("potassium"));
        properties.setProperty("fabricLoaderVersion", modVersion("fabricloader"));
        properties.setProperty("javaVersion", System.getProperty("java.version", "unknown"));
        properties.setProperty("osName", System.getProperty("os.name", "unknown"));
        properties.setProperty("osArch", System.getProperty("os.arch", "unknown"));
        // Read through reflection, so a missing RenderSystem class or method, or an exception
        // thrown by the call, is recorded as "unknown" rather than failing initialization.
        properties.setProperty("graphicsApi", renderSystemDescription("getApiDescription"));
        properties.setProperty("graphicsBackend", renderSystemDescription("getBackendDescription"));
        // newOutputStream with no options creates or truncates the file, so the previous snapshot
        // is fully replaced.
        try (OutputStream out = Files.newOutputStream(file)) {
            properties.store(out, "Potassium shader cache environment");
        }
    }

    /**
     * Returns "unknown" when no mod with this id is loaded.
     */
    private static String modVersion(String id) {
        return FabricLoader.getInstance().getModContainer(id)
                .map(container -> container.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
    }

    private static String renderSystemDescription(String methodName) {
        try {
            Class<?> renderSystem = Class.forName("com.mojang.blaze3d.systems.RenderSystem");
            Method method = renderSystem.getMethod(methodName);
            Object value = method.invoke(null);
            // A null description is recorded as "unknown".
            return value == null ? "unknown" : value.toString();
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return "unknown";
        }
    }

    private static void pruneCache(Path root) throws IOException {
        List<CacheFile> files = new ArrayList<>();
        long now = System.currentTimeMillis();
        // Walks every depth including the subfolders; an IO error raised while iterating surfaces
        // as an unchecked exception, which initialize catches and logs.
        try (Stream<Path> stream = Files.walk(root)) {
            stream.filter(Files::isRegularFile)
                    .forEach(path -> {
                        try {
                            // Any file named README.txt, at any depth, is skipped, so the README
                            // never expires and never counts toward the size budget.
                            if (path.getFileName().toString().equals("README.txt")) return;
                            BasicFileAttributes attrs = Files.readAttributes(path, BasicFileAttributes.class);
                            // Example: a file last modified 31 days ago has an age of about
                            // 2,678,400,000 ms, above the limit, so it is deleted here and not
                            // counted.
                            long age = now - attrs.lastModifiedTime().toMillis();
                            if (age > MAX_FILE_AGE_MILLIS) {
                                Files.deleteIfExists(path);
                            } else {
                                // A file whose attributes cannot be read throws into the empty
                                // catch, so it is neither deleted nor counted.
                                files.add(new CacheFile(path, attrs.size(), attrs.lastModifiedTime().toMillis()));
                            }
                        } catch (IOException ignored) {
                        }
                    });
        }

        // Evict oldest files first until the cache fits the size budget
        long totalBytes = files.stream().mapToLong(CacheFile::size).sum();
        // Example: 40, 20 and 10 MiB files total 70 MiB; sorted oldest first, deleting the 40 MiB
        // file brings the total to 30 MiB and the loop stops.
        if (totalBytes <= MAX_CACHE_BYTES) return;
        files.sort(Comparator.comparingLong(CacheFile::lastModifiedMillis));
        for (CacheFile file : files) {
            if (totalBytes <= MAX_CACHE_BYTES) break;
            try {
                Files.deleteIfExists(file.path());
                // The size is subtracted only after the delete call returns; a file that cannot be
                // deleted stays counted, so the loop moves on to the next oldest.
                totalBytes -= file.size();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Snapshot of a file's path, size and modification time, taken during the walk and used for
     * oldest-first eviction.
     */
    private record CacheFile(Path path, long size, long lastModifiedMillis) {}
}
