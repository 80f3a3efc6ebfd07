package com.selraro.potassium.optimise;

/**
 * Lock-free, GC-free PRNG (Marsaglia xorshift64).
 *
 * <p>Not cryptographically secure — intended exclusively for aesthetic
 * per-chunk variation in render offsets.
 */
public final class FastRandom {

    private long state;

    public FastRandom(long seed) {
        // xorshift never leaves the all-zero state, so a zero seed is replaced
        this.state = (seed == 0) ? -7046029254386353131L : seed;
    }

    public int nextInt() {
        long x = state;
        x ^= (x << 13);
        x ^= (x >>> 7);
        x ^= (x << 17);
        state = x;
        return (int) x;
    }

    /** Returns a non-negative int in [0, bound). Bias negligible for small bounds. */
    public int nextInt(int bound) {
        // A non-positive bound returns 0 instead of throwing.
        if (bound <= 0) return 0;
        // Masking the sign bit keeps the value non-negative, because Java's % returns a negative
        // result for a negative dividend.
        return (nextInt() & 0x7FFF_FFFF) % bound;
    }

    /** Returns a float uniformly distributed in [0, 1). */
    public float nextFloat() {
        // The top 24 bits fit a float mantissa exactly, so the largest result is 0xFFFFFF / 2^24 =
        // 0.99999994, never 1.0.
        return (nextInt() >>> 8) * (1f / (1 << 24));
    }
}
