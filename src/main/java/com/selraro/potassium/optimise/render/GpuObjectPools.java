/*
 * Recycles OpenGL buffer, framebuffer and renderbuffer names through three static deques used as
 * stacks, creating a new name when a deque is empty and deleting released names once it already
 * holds 256. New names come from the create calls when GpuCapabilities reports direct state
 * access, otherwise from the gen calls. The deques are unsynchronised ArrayDeques and most methods
 * issue GL calls, so callers stay on the thread owning the GL context. Textures are not pooled;
 * they are created and deleted directly.
 */
package com.selraro.potassium.optimise.render;

import java.util.ArrayDeque;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL45;

/**
 * Conservative OpenGL object recycling.
 *
 * <p>Released buffer, framebuffer and renderbuffer names are kept in bounded
 * pools for reuse; once a pool is full, released names are deleted.</p>
 */
@Environment(EnvType.CLIENT)
public final class GpuObjectPools {

    private static final int MAX_POOL_SIZE = 256;
    private static final ArrayDeque<Integer> BUFFERS = new ArrayDeque<>();
    private static final ArrayDeque<Integer> FRAMEBUFFERS = new ArrayDeque<>();
    private static final ArrayDeque<Integer> RENDERBUFFERS = new ArrayDeque<>();

    private GpuObjectPools() {}

    public static int acquireBuffer() {
        Integer id = BUFFERS.pollFirst();
        return id != null ? id : createBuffer();
    }

    /**
     * Vertex and element buffers share the single buffer pool, so a released vertex buffer may be
     * handed back as an element buffer.
     */
    public static int acquireVertexBuffer() { return acquireBuffer(); }
    public static int acquireElementBuffer() { return acquireBuffer(); }

    public static void releaseBuffer(int id) {
        // Zero and negative ids are ignored, since 0 is GL's reserved "no object" name.
        if (id <= 0) return;
        if (BUFFERS.size() < MAX_POOL_SIZE) BUFFERS.addFirst(id);
        else GL15.glDeleteBuffers(id);
    }

    public static void releaseVertexBuffer(int id) { releaseBuffer(id); }
    public static void releaseElementBuffer(int id) { releaseBuffer(id); }

    public static int acquireFramebuffer() {
        Integer id = FRAMEBUFFERS.pollFirst();
        return id != null ? id : createFramebuffer();
    }

    public static void releaseFramebuffer(int id) {
        if (id <= 0) return;
        if (FRAMEBUFFERS.size() < MAX_POOL_SIZE) FRAMEBUFFERS.addFirst(id);
        else GL30.glDeleteFramebuffers(id);
    }

    public static int acquireDepthRenderbuffer(int width, int height) {
        Integer id = RENDERBUFFERS.pollFirst();
        int renderbuffer = id != null ? id : createRenderbuffer();
        // Storage is reallocated on every acquire, pooled or new, so a name released at 800x600
        // and reacquired for 1920x1080 gets a fresh 1920x1080 24-bit depth store; the named call
        // needs an object from glCreateRenderbuffers, which createRenderbuffer uses on the same
        // condition.
        if (GpuCapabilities.directStateAccess()) {
            GL45.glNamedRenderbufferStorage(renderbuffer, GL14.GL_DEPTH_COMPONENT24, width, height);
        } else {
            // On this path the renderbuffer stays bound to GL_RENDERBUFFER after the call returns.
            GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, renderbuffer);
            GL30.glRenderbufferStorage(GL30.GL_RENDERBUFFER, GL14.GL_DEPTH_COMPONENT24, width, height);
        }
        return renderbuffer;
    }

    public static void releaseRenderbuffer(int id) {
        if (id <= 0) return;
        if (RENDERBUFFERS.size() < MAX_POOL_SIZE) RENDERBUFFERS.addFirst(id);
        else GL30.glDeleteRenderbuffers(id);
    }

    public static int createTexture2D() {
        return GpuCapabilities.directStateAccess()
                ? GL45.glCreateTextures(GL11.GL_TEXTURE_2D)
                : GL11.glGenTextures();
    }

    public static void deleteTexture(int id) { if (id > 0) GL11.glDeleteTextures(id); }

    /**
     * Deletes every pooled name and then empties the deques; names currently held by callers are
     * not known here and are left alone.
     */
    public static void clear() {
        BUFFERS.forEach(GL15::glDeleteBuffers);
        FRAMEBUFFERS.forEach(GL30::glDeleteFramebuffers);
        RENDERBUFFERS.forEach(GL30::glDeleteRenderbuffers);
        BUFFERS.clear();
        FRAMEBUFFERS.clear();
        RENDERBUFFERS.clear();
    }

    private static int createBuffer() {
        return GpuCapabilities.directStateAccess() ? GL45.glCreateBuffers() : GL15.glGenBuffers();
    }

    private static int createFramebuffer() {
        return GpuCapabilities.directStateAccess() ? GL45.glCreateFramebuffers() : GL30.glGenFramebuffers();
    }

    private static int createRenderbuffer() {
        return GpuCapabilities.directStateAccess() ? GL45.glCreateRenderbuffers() : GL30.glGenRenderbuffers();
    }
}
