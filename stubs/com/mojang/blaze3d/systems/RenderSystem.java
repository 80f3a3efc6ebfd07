// Stand-in for Blaze3D's RenderSystem. initRenderer opens the game's window as the client does: an
// invisible GLFW window with an OpenGL core context made current on the calling thread. Without a
// display it opens none, and the API description and the device stay null. The backend description
// names the LWJGL version, as the game's does.
package com.mojang.blaze3d.systems;

import org.lwjgl.Version;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;

public final class RenderSystem {
    private static GpuDevice device;

    private RenderSystem() {}

    public static void initRenderer() {
        if (device != null || !GLFW.glfwInit()) {
            return;
        }
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        long window = GLFW.glfwCreateWindow(854, 480, "Minecraft", 0L, 0L);
        if (window == 0L) {
            return;
        }
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        device = new GpuDevice(new GpuDevice.DeviceInfo("OpenGL", GL11.glGetString(GL11.GL_VERSION),
                GL11.glGetString(GL11.GL_VENDOR), GL11.glGetString(GL11.GL_RENDERER)));
    }

    public static GpuDevice getDevice() {
        return device;
    }

    public static String getApiDescription() {
        return device == null ? null : device.getDeviceInfo().backendName();
    }

    public static String getBackendDescription() {
        return "LWJGL version " + Version.getVersion();
    }
}
