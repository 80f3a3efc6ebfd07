// Stand-in for the game's shader program under its intermediary names (class_5944, field_29493 the
// program id, method_62900 its uniform setup), as ShaderProgramCacheMixin names them. Like GlProgram,
// it looks its uniform-block and sampler locations up once and deletes the program on close.
package net.minecraft;

import com.mojang.blaze3d.opengl.GlStateManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.opengl.GL20;

public class class_5944 implements AutoCloseable {
    private final int field_29493;
    private final Map<String, Integer> locations = new HashMap<>();

    public class_5944(int programId) {
        this.field_29493 = programId;
    }

    public void method_62900(List<String> uniforms, List<String> samplers) {
        for (String uniform : uniforms) {
            this.locations.put(uniform, GlStateManager._glGetUniformLocation(this.field_29493, uniform));
        }
        for (String sampler : samplers) {
            this.locations.put(sampler, GlStateManager._glGetUniformLocation(this.field_29493, sampler));
        }
    }

    @Override
    public void close() {
        GL20.glDeleteProgram(this.field_29493);
    }
}
