/*
 * Builds a shader-cache tree under potassium/shader-cache in the working directory, using files of
 * chosen sizes and ages, then runs ShaderDiskCache.initialize and checks which files survive. The
 * sizes and ages are picked so that each pruning rule removes exactly one file.
 */
package com.selraro.potassium;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selraro.potassium.optimise.render.ShaderDiskCache;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.time.Instant;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** ShaderDiskCache's pruning: first files past 30 days, then the oldest until 64 MiB are left. */
class ShaderDiskCacheTest {
    private static final long MIB = 1024L * 1024L;

    @Test
    void prunesByAgeThenBySizeAndKeepsTheReadmes() throws IOException {
        Path cache = Path.of("potassium", "shader-cache");
        // Removes any earlier tree first. Reverse path order deletes children before their
        // directories.
        if (Files.exists(cache)) {
            try (Stream<Path> paths = Files.walk(cache)) {
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        // expired is 1 byte but 31 days old, so it goes by age. oldest and newer total 80 MiB,
        // over the 64 MiB budget, so the 3-day-old file goes and 40 MiB stay. The 90-day-old
        // README is kept despite its age.
        Path expired = file(cache.resolve("program-binaries/expired.bin"), 1, 31);
        Path oldest = file(cache.resolve("program-binaries/oldest.bin"), 40 * MIB, 3);
        Path newer = file(cache.resolve("warmup/newer.bin"), 40 * MIB, 1);
        Path oldReadme = file(cache.resolve("warmup/README.txt"), 1, 90);

        ShaderDiskCache.initialize();

        assertFalse(Files.exists(expired));
        assertFalse(Files.exists(oldest));
        assertTrue(Files.exists(newer));
        assertTrue(Files.exists(oldReadme));
        // initialize also writes the environment snapshot into the metadata folder.
        assertTrue(Files.exists(cache.resolve("metadata/current-environment.properties")));
    }

    /** A sparse file of the given length, last modified the given number of days ago. */
    private static Path file(Path path, long length, int daysOld) throws IOException {
        Files.createDirectories(path.getParent());
        try (RandomAccessFile file = new RandomAccessFile(path.toFile(), "rw")) {
            // setLength gives the file its size without writing any bytes, so the test does not
            // have to write 80 MiB of content.
            file.setLength(length);
        }
        Files.setLastModifiedTime(path, FileTime.from(Instant.now().minus(Duration.ofDays(daysOld))));
        return path;
    }
}
