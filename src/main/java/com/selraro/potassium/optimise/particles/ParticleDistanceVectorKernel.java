/*
 * Flags each particle whose squared distance from the camera is at most maxDistSq, using whole
 * SIMD vectors from the incubating Vector API for most of the arrays and a scalar loop for the
 * leftover tail; dy and dz must be at least as long as dx.
 */
package com.selraro.potassium.optimise.particles;

import jdk.incubator.vector.FloatVector;
import jdk.incubator.vector.VectorMask;
import jdk.incubator.vector.VectorOperators;
import jdk.incubator.vector.VectorSpecies;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Incubating Vector API path for batched particle distance checks.
 */
@Environment(EnvType.CLIENT)
final class ParticleDistanceVectorKernel {

    private static final VectorSpecies<Float> SPECIES = FloatVector.SPECIES_PREFERRED;

    private ParticleDistanceVectorKernel() {}

    static boolean[] checkInRange(float[] dx, float[] dy, float[] dz, float maxDistSq) {
        boolean[] result = new boolean[dx.length];
        FloatVector max = FloatVector.broadcast(SPECIES, maxDistSq);

        int i = 0;
        // loopBound rounds the length down to a multiple of the lane count, e.g. 8 lanes and 21
        // particles gives 16, so the vector loads never read past the end of the arrays.
        int upper = SPECIES.loopBound(dx.length);
        for (; i < upper; i += SPECIES.length()) {
            FloatVector vx = FloatVector.fromArray(SPECIES, dx, i);
            FloatVector vy = FloatVector.fromArray(SPECIES, dy, i);
            FloatVector vz = FloatVector.fromArray(SPECIES, dz, i);
            FloatVector distance = vx.mul(vx).add(vy.mul(vy)).add(vz.mul(vz));
            VectorMask<Float> inRange = distance.compare(VectorOperators.LE, max);
            // The mask is copied lane by lane into the boolean result at the same offsets as the
            // loaded elements.
            for (int lane = 0; lane < SPECIES.length(); lane++) {
                result[i + lane] = inRange.laneIsSet(lane);
            }
        }
        // Finishes the elements the vector loop left over, indices 16 to 20 in the example above,
        // with the same sum of squares.
        for (; i < dx.length; i++) {
            float d = dx[i] * dx[i] + dy[i] * dy[i] + dz[i] * dz[i];
            result[i] = d <= maxDistSq;
        }
        return result;
    }
}
