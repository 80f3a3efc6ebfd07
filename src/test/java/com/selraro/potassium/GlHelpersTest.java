/*
 * Runs the GL helpers on the real context that Main.start creates: the texture bind cache, the
 * buffer and renderbuffer pools, the vertex array cache keyed by format, and the backend snapshot.
 * Each test reads the resulting GL state back directly to see what the helper did or skipped.
 */
package com.selraro.potassium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selraro.potassium.optimise.render.Blaze3DBackendState;
import com.selraro.potassium.optimise.render.GLStateCache;
import com.selraro.potassium.optimise.render.GpuObjectPools;
import com.selraro.potassium.optimise.render.VaoFormatCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL45;

/** Jobs 19 and 20: the GL helpers on the game's real context, and the backend snapshot. */
class GlHelpersTest {
    @BeforeAll
    static void start() {
        Main.start();
    }

    @Test
    void aTextureAlreadyBoundIsNotBoundAgain() {
        int first = GL11.glGenTextures();
        int second = GL11.glGenTextures();
        GLStateCache.bindTexture2D(0, first);
        assertEquals(first, GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D));

        // Binding second straight through GL bypasses the cache, which still records first as
        // bound. The cached bind that follows is skipped, and GL keeps reporting second.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, second);
        GLStateCache.bindTexture2D(0, first);
        assertEquals(second, GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D));

        // After the unit is forgotten the next bind reaches GL again.
        GLStateCache.invalidateUnit(0);
        GLStateCache.bindTexture2D(0, first);
        assertEquals(first, GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D));
    }

    @Test
    void releasedNamesAreReusedUntilThePoolIsFull() {
        int buffer = GpuObjectPools.acquireBuffer();
        GpuObjectPools.releaseBuffer(buffer);
        // The vertex buffer acquire hands back the name just released, so both acquire calls draw
        // on the same pool.
        assertEquals(buffer, GpuObjectPools.acquireVertexBuffer());

        List<Integer> buffers = new ArrayList<>();
        // Releases 257 names into the pool. The first stays a live buffer while the last does not,
        // which matches a pool that holds 256 names.
        for (int i = 0; i < 257; i++) {
            buffers.add(GpuObjectPools.acquireBuffer());
        }
        buffers.forEach(GpuObjectPools::releaseBuffer);
        assertTrue(GL15.glIsBuffer(buffers.get(0)));
        assertFalse(GL15.glIsBuffer(buffers.get(256)));

        int depth = GpuObjectPools.acquireDepthRenderbuffer(64, 32);
        assertEquals(32, GL45.glGetNamedRenderbufferParameteri(depth, GL30.GL_RENDERBUFFER_HEIGHT));
        // Clearing deletes the pooled names as well, so the first buffer is gone.
        GpuObjectPools.clear();
        assertFalse(GL15.glIsBuffer(buffers.get(0)));
    }

    @Test
    void vertexArraysAreKeptForThe64LatestFormats() {
        AtomicInteger initialised = new AtomicInteger();
        int first = VaoFormatCache.getOrCreate("position", vao -> initialised.incrementAndGet());
        assertEquals(first, VaoFormatCache.getOrCreate("position", vao -> initialised.incrementAndGet()));
        assertEquals(1, initialised.get());

        // Sixty-four new formats push position out of the cache. Its vertex array is deleted, and
        // the next request for position creates and initialises a new one.
        for (int i = 0; i < 64; i++) {
            VaoFormatCache.getOrCreate("format" + i, vao -> { });
        }
        assertFalse(GL30.glIsVertexArray(first));
        VaoFormatCache.getOrCreate("position", vao -> initialised.incrementAndGet());
        assertEquals(2, initialised.get());
        VaoFormatCache.clear();
    }

    @Test
    void theSnapshotDescribesTheOpenGlContext() {
        Blaze3DBackendState.Snapshot snapshot = Blaze3DBackendState.refresh();
        assertTrue(snapshot.openGl() && !snapshot.vulkan());
        assertEquals("OpenGL", snapshot.apiDescription());
        assertEquals("OpenGL", snapshot.displayName());
        // The key is the API and backend description joined by a bar, in lower case.
        assertEquals(("OpenGL|" + snapshot.backendDescription()).toLowerCase(), snapshot.backendKey());
        assertTrue(snapshot.backendDescription().startsWith("LWJGL version "), snapshot.backendDescription());
        assertEquals("OpenGL", snapshot.toProperties().getProperty("backendType"));
    }
}
