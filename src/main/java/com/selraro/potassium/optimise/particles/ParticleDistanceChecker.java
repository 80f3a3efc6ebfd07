package com.selraro.potassium.optimise.particles;

import com.selraro.potassium.optimise.FastMathOps;
import com.selraro.potassium.platform.PlatformFeatures;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Batch distance check, using the JVM Vector API when available.
 *
 * Computes squared distance for a SoA batch of particles from the camera.
 * Particles with squared distance &le; maxDistance&sup2; are flagged as
 * in range. Falls back to a scalar loop when the Vector API is unavailable
 * or fails.
 */
@Environment(EnvType.CLIENT)
public final class ParticleDistanceChecker {

    private ParticleDistanceChecker() {}

    /**
     * Compute which particles in the batch are within squared distance of the
     * camera.
     *
     * @param dx        X offsets (particle.x - camX), SoA layout
     * @param dy        Y offsets (particle.y - camY)
     * @param dz        Z offsets (particle.z - camZ)
     * @param maxDistSq squared maximum distance
     * @return boolean array: true = within range
     */
    public static boolean[] checkInRange(
            float[] dx, float[] dy, float[] dz,
            float maxDistSq
    ) {
        // Any throwable from the SIMD path disables the feature for every later call, and this
        // batch then falls through to the scalar loop.
        if (PlatformFeatures.isAvailable(PlatformFeatures.Feature.VECTOR_API)) {
            try {
                return ParticleDistanceVectorKernel.checkInRange(dx, dy, dz, maxDistSq);
            } catch (Throwable t) {
                // No rethrow, so the caller still gets a complete result from the scalar loop
                // below.
                PlatformFeatures.disable(
                        PlatformFeatures.Feature.VECTOR_API,
                        "particle SIMD path failed: " + t.getClass().getSimpleName());
            }
        }

        // dx sets the batch size, so dy and dz must be at least as long.
        boolean[] result = new boolean[dx.length];
        for (int i = 0; i < dx.length; i++) {
            float d = FastMathOps.lengthSquared(dx[i], dy[i], dz[i]);
            // The inclusive comparison matches the vector kernel's LE, so both paths flag the same
            // particles.
            result[i] = d <= maxDistSq;
        }
        return result;
    }
}
