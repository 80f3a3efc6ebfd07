// Stand-in for Blaze3D's GlProgram: a linked GL program whose uniform-block and sampler locations are
// looked up once, and which deletes the program on close.
package com.mojang.blaze3d.opengl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.opengl.GL20;

public class GlProgram implements AutoCloseable {
    private final int programId;
    private final Map<String, Integer> locations = new HashMap<>();

    public GlProgram(int programId) {
        this.programId = programId;
    }

    public void setupUniforms(List<String> uniforms, List<String> samplers) {
        for (String uniform : uniforms) {
            this.locations.put(uniform, GlStateManager._glGetUniformLocation(this.programId, uniform));
        }
        for (String sampler : samplers) {
            this.locations.put(sampler, GlStateManager._glGetUniformLocation(this.programId, sampler));
        }
    }

    @Override
    public void close() {
        GL20.glDeleteProgram(this.programId);
    }
}
