// Stand-in for the game's LevelRenderer: render exists with the game's descriptor and draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4fc;
import org.joml.Vector4f;

public class LevelRenderer {
    public void render(GraphicsResourceAllocator resourceAllocator, DeltaTracker deltaTracker, boolean renderOutline,
                       CameraRenderState cameraState, Matrix4fc frustumMatrix, GpuBufferSlice fog, Vector4f fogColor,
                       boolean shouldRenderSky) {
    }
}
