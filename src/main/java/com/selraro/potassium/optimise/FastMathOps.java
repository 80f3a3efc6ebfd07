package com.selraro.potassium.optimise;

/**
 * Small arithmetic helpers shared by the particle paths.
 */
public final class FastMathOps {

    private FastMathOps() {}

    public static double center(double min, double max) {
        return (min + max) * 0.5;
    }

    /**
     * Summed in the vector kernel's order, (x*x + y*y) + z*z in float, so the scalar path flags the
     * same particles.
     */
    public static float lengthSquared(float x, float y, float z) {
        return x * x + y * y + z * z;
    }
}
