/*
 * Keeps up to 64 vertex array objects keyed by a format string. A VAO is created and initialized
 * on first request and reused afterwards. When the map overflows, the least recently used VAO is
 * deleted from GL, and clear deletes every cached VAO.
 */
package com.selraro.potassium.optimise.render;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL45;

@Environment(EnvType.CLIENT)
public final class VaoFormatCache {
    private static final int MAX_ENTRIES = 64;

    private static final Map<String, Integer> VAOS = new LinkedHashMap<>(MAX_ENTRIES, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Integer> eldest) {
            if (size() <= MAX_ENTRIES) {
                return false;
            }
            // Eviction also deletes the GL object, so an id returned earlier is invalid once newer
            // formats have pushed it out.
            GL30.glDeleteVertexArrays(eldest.getValue());
            return true;
        }
    };

    private VaoFormatCache() {}

    public static synchronized int getOrCreate(String formatKey, IntConsumer initializer) {
        Integer cached = VAOS.get(formatKey);
        if (cached != null) {
            return cached;
        }

        // With direct state access the VAO exists as soon as it is created, so the initializer can
        // configure it without binding it first; otherwise only a name is generated.
        int vao = GpuCapabilities.directStateAccess()
                ? GL45.glCreateVertexArrays()
                : GL30.glGenVertexArrays();
        initializer.accept(vao);
        VAOS.put(formatKey, vao);
        return vao;
    }

    public static synchronized void clear() {
        VAOS.values().forEach(GL30::glDeleteVertexArrays);
        VAOS.clear();
    }
}
