package com.selraro.potassium.optimise.particles;

/**
 * Interface for objects that can be returned to the particle pool.
 */
public interface Poolable {

    /**
     * The pool calls this on release. A throw makes the pool discard the object instead of keeping
     * it.
     */
    void reset();
}
