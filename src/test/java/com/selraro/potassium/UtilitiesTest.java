/*
 * Covers FastRandom's determinism and ranges, SafeObjectPool's capacity and failure handling, the
 * session line from PotassiumPerformanceCounters, and the status text of
 * NativeSuperResolutionBridge. These are static-free apart from the counters, which keep their
 * counts across calls.
 */
package com.selraro.potassium;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selraro.potassium.optimise.FastRandom;
import com.selraro.potassium.optimise.PotassiumPerformanceCounters;
import com.selraro.potassium.optimise.particles.Poolable;
import com.selraro.potassium.optimise.particles.SafeObjectPool;
import com.selraro.potassium.optimise.render.superresolution.NativeSuperResolutionBridge;
import com.selraro.potassium.optimise.render.superresolution.SuperResolutionAlgorithm;

import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/** Jobs 21 and 22: the PRNG, the bounded pool, the session report, and the native bridge status. */
class UtilitiesTest {
    @Test
    void fastRandomRepeatsPerSeedAndStaysInRange() {
        FastRandom zeroSeed = new FastRandom(0);
        // Seed 0 still gives a non-zero first value.
        assertNotEquals(0, zeroSeed.nextInt());
        // Eight fresh generators seeded with 42 are compared against eight more, so the first
        // value depends only on the seed.
        int[] first = IntStream.range(0, 8).map(i -> new FastRandom(42).nextInt()).toArray();
        assertArrayEquals(first, IntStream.range(0, 8).map(i -> new FastRandom(42).nextInt()).toArray());

        FastRandom random = new FastRandom(7);
        // 10,000 draws stay within [0, 10) and [0, 1); a bound of 0 returns 0 instead of throwing.
        for (int i = 0; i < 10_000; i++) {
            int value = random.nextInt(10);
            float fraction = random.nextFloat();
            assertTrue(value >= 0 && value < 10 && fraction >= 0.0f && fraction < 1.0f);
        }
        assertEquals(0, random.nextInt(0));
    }

    @Test
    void thePoolResetsReusesAndDropsWhatItCannotKeep() {
        // With capacity 1, the first release resets item and keeps it, and the second release is
        // dropped. acquire then hands back the same item.
        SafeObjectPool<Item> pool = new SafeObjectPool<>(Item::new, 1);
        Item item = pool.acquire();
        Item spare = pool.acquire();
        pool.release(item);
        pool.release(spare);
        assertEquals(1, item.resets);
        assertEquals(1, pool.pooledCount());
        assertSame(item, pool.acquire());

        item.failReset = true;
        // A reset that throws keeps the object out of the pool without throwing to the caller.
        pool.release(item);
        assertEquals(0, pool.pooledCount());
        // A supplier that throws makes acquire return null.
        assertNull(new SafeObjectPool<Item>(() -> { throw new IllegalStateException("no memory"); }).acquire());
    }

    @Test
    void theSessionReportShowsTheCounts() {
        PotassiumPerformanceCounters.recordMapUpdateSkipped();
        PotassiumPerformanceCounters.recordMapUpdateSkipped();
        // The counters are static, so this expects the third session line to read 2, which assumes
        // no earlier skips were recorded.
        assertEquals("Map updates skipped: 2", PotassiumPerformanceCounters.sessionLines()[2]);
    }

    @Test
    void theNativeBridgeSaysWhyNoBackendIsThere() {
        // FSR2 reports the missing library for this OS and architecture, together with how to
        // supply a path; SGSR1 has no native backend at all.
        assertEquals("native bridge library not found for " + System.getProperty("os.name") + " / " + System.getProperty("os.arch")
                        + " (set -potassium.native.bridge.path=<absolute-path> to provide one)",
                NativeSuperResolutionBridge.statusLine(SuperResolutionAlgorithm.FSR2));
        assertEquals("no native backend path is defined for this algorithm",
                NativeSuperResolutionBridge.statusLine(SuperResolutionAlgorithm.SGSR1));
    }

    private static final class Item implements Poolable {
        int resets;
        boolean failReset;

        @Override
        public void reset() {
            // failReset makes reset throw, which the pool test uses to show that the object is
            // dropped.
            if (this.failReset) {
                throw new IllegalStateException("reset failed");
            }
            this.resets++;
        }
    }
}
