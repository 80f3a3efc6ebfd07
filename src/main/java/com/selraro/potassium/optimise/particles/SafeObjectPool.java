package com.selraro.potassium.optimise.particles;

import com.selraro.potassium.PotassiumInit;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Supplier;

/**
 * Bounded object pool; not thread-safe.
 * <ul>
 *   <li>Max size hard-capped (configurable)</li>
 *   <li>Objects are reset on release</li>
 *   <li>When pool is empty, falls back to factory</li>
 *   <li>Stats tracking for diagnostics</li>
 * </ul>
 *
 * @param <T> the poolable object type
 */
public final class SafeObjectPool<T extends Poolable> {

    private static final int DEFAULT_MAX = 2048;

    private final Deque<T> pool;
    private final Supplier<T> factory;
    private final int maxSize;
    private int totalCreated = 0;
    private int totalRecycled = 0;

    public SafeObjectPool(Supplier<T> factory) {
        this(factory, DEFAULT_MAX);
    }

    public SafeObjectPool(Supplier<T> factory, int maxSize) {
        this.factory = factory;
        this.maxSize = maxSize;
        // Initial capacity is capped at 256 so a large maxSize does not preallocate. The deque
        // grows as objects are released.
        this.pool = new ArrayDeque<>(Math.min(maxSize, 256));
    }

    /** Acquire an object from the pool (creates new if empty). Returns null if the factory fails. */
    public T acquire() {
        // Release adds at the front and acquire polls the front, so the most recently released
        // object is reused first.
        T obj = pool.pollFirst();
        if (obj != null) {
            totalRecycled++;
            return obj;
        }
        // Counted before the factory runs, so a failed creation still counts.
        totalCreated++;
        try {
            return factory.get();
        } catch (Throwable t) {
            PotassiumInit.LOGGER.error(
                    "[Potassium] Pool factory failed: {}", t.getMessage());
            // Callers must handle null from a failing factory.
            return null;
        }
    }

    /** Release an object back to the pool (resets it first). */
    public void release(T obj) {
        if (obj == null) return;
        try {
            obj.reset();
        } catch (Throwable t) {
            // If reset fails, don't pool the corrupt object
            PotassiumInit.LOGGER.debug(
                    "[Potassium] Pool reset() failed, discarding: {}", t.getMessage());
            return;
        }
        // When the pool is full, the reset object is simply dropped. A maxSize of zero or less
        // never pools anything.
        if (pool.size() < maxSize) {
            pool.addFirst(obj);
        }
    }

    public int pooledCount() {
        return pool.size();
    }

    public int totalCreated() {
        return totalCreated;
    }

    public int totalRecycled() {
        return totalRecycled;
    }

    /** Print stats to debug log. */
    public void logStats(String poolName) {
        PotassiumInit.LOGGER.debug(
                "[Potassium] Pool [{}]: pooled={} created={} recycled={}",
                poolName, pooledCount(), totalCreated(), totalRecycled());
    }
}
