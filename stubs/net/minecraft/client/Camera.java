// Stand-in for the game's Camera: a position and rotation, from which extractRenderState builds the
// frame's projection (70 degrees, 16:9) and view rotation.
package net.minecraft.client;

import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);
    private float xRot;
    private float yRot;

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void extractRenderState(CameraRenderState state, float partialTicks) {
        state.pos = this.position;
        state.projectionMatrix.setPerspective((float) Math.toRadians(70.0), 16.0f / 9.0f, 0.05f, 1024.0f);
        state.viewRotationMatrix.rotationX((float) Math.toRadians(this.xRot)).rotateY((float) Math.toRadians(this.yRot + 180.0f));
    }
}
