package com.selraro.potassium.optimise.render.superresolution;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/**
 * Per-frame inputs of the temporal upscalers: the sub-pixel projection jitter, and copies of the
 * frame's camera matrices and position.
 */
@Environment(EnvType.CLIENT)
public final class SuperResolutionFrameInputs {
    /**
     * Offsets in clip space, set by a running temporal upscaler. None runs on this line, so both stay
     * zero.
     */
    private static volatile float jitterX;
    private static volatile float jitterY;

    private static final Matrix4f PROJECTION = new Matrix4f();
    private static final Matrix4f VIEW_ROTATION = new Matrix4f();
    private static double cameraX;
    private static double cameraY;
    private static double cameraZ;

    private SuperResolutionFrameInputs() {}

    /**
     * Shifts the projection by the current jitter; a zero jitter leaves it untouched.
     */
    public static void applyProjectionJitter(Matrix4f projection) {
        float x = jitterX;
        float y = jitterY;
        if (x == 0.0f && y == 0.0f) {
            return;
        }
        // The third column scales with view depth, so the offset lands the same in screen space at
        // every distance.
        projection.m20(projection.m20() + x).m21(projection.m21() + y);
    }

    /**
     * Copies, so later changes to the frame's matrices do not reach the stored inputs.
     */
    public static synchronized void captureCameraRenderState(Matrix4fc projection, Matrix4fc viewRotation,
                                                             double x, double y, double z) {
        PROJECTION.set(projection);
        VIEW_ROTATION.set(viewRotation);
        cameraX = x;
        cameraY = y;
        cameraZ = z;
    }
}
