/*
 * Runs on the live GL context that Main.start sets up, linking a small program with two uniforms
 * and one sampler. It checks ShaderStateCache's entry counts, how mode and limit decide what is
 * stored, the status lines, and whether uniform values are uploaded. The cache is static, so each
 * test calls configure before it relies on any count.
 */
package com.selraro.potassium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.opengl.GlProgram;
import com.selraro.potassium.optimise.render.ShaderStateCache;
import com.selraro.potassium.settings.ShaderCacheMode;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.class_5944;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL20;

/** Job 8: uniform locations and values through ShaderStateCache, on a real GL context. */
class ShaderUniformCacheTest {
    private static final List<String> UNIFORMS = List.of("Alpha", "Mode");
    private static final List<String> SAMPLERS = List.of("Sampler0");

    @BeforeAll
    static void start() {
        Main.start();
    }

    @Test
    void programsLookUpThroughTheCacheAndCloseClearsTheirEntries() {
        ShaderStateCache.configure(ShaderCacheMode.AGGRESSIVE, 0);
        GlProgram program = new GlProgram(linkProgram());
        class_5944 legacyProgram = new class_5944(linkProgram());

        // Two uniforms and one sampler make three entries per program; the legacy program class
        // adds its own three through method_62900.
        program.setupUniforms(UNIFORMS, SAMPLERS);
        assertEquals(3, ShaderStateCache.entryCount());
        legacyProgram.method_62900(UNIFORMS, SAMPLERS);
        assertEquals(6, ShaderStateCache.entryCount());

        // Closing a program removes only that program's entries.
        program.close();
        assertEquals(3, ShaderStateCache.entryCount());
        legacyProgram.close();
        assertEquals(0, ShaderStateCache.entryCount());
    }

    @Test
    void modesAndLimitsDecideWhatIsKept() {
        int program = linkProgram();
        // With OFF, the cache returns the same location as a direct GL query and stores nothing.
        ShaderStateCache.configure(ShaderCacheMode.OFF, 4096);
        assertEquals(GL20.glGetUniformLocation(program, "Alpha"), ShaderStateCache.uniformLocation(program, "Alpha"));
        assertEquals(0, ShaderStateCache.entryCount());

        // SAFE stores nothing while no qualifying shader pack is active, and the status line says
        // it is waiting.
        ShaderStateCache.configure(ShaderCacheMode.SAFE, 0);
        ShaderStateCache.uniformLocation(program, "Alpha");
        assertEquals(0, ShaderStateCache.entryCount());
        assertEquals("Shader cache: Safe mode waiting for an Iris-compatible shader pack.", ShaderStateCache.statusLine());

        ShaderStateCache.configure(ShaderCacheMode.AGGRESSIVE, 10);
        // Forty distinct names, none of them in the shader, still leave 32 entries even though the
        // limit is 10.
        IntStream.range(0, 40).forEach(i -> ShaderStateCache.uniformLocation(program, "Unused" + i));
        assertEquals(32, ShaderStateCache.entryCount());
        // Reconfiguring with limit 32 keeps the 32 entries, and the status line shows count/limit.
        ShaderStateCache.configure(ShaderCacheMode.AGGRESSIVE, 32);
        assertEquals(32, ShaderStateCache.entryCount());
        assertEquals("Shader cache: Aggressive active for vanilla + shader-pack lookups (32/32 entries).", ShaderStateCache.statusLine());
        ShaderStateCache.configure(ShaderCacheMode.AGGRESSIVE, 0);
        assertEquals(0, ShaderStateCache.entryCount());
    }

    @Test
    void aCachedValueIsUploadedOnlyWhenItChanges() {
        int program = linkProgram();
        // glUniform calls write to the program in use, so the program has to be bound first.
        GL20.glUseProgram(program);
        int alpha = GL20.glGetUniformLocation(program, "Alpha");
        int mode = GL20.glGetUniformLocation(program, "Mode");
        ShaderStateCache.configure(ShaderCacheMode.AGGRESSIVE, 0);

        // The first calls upload and record 0.5 and 3. The direct GL writes then change the real
        // values without the cache knowing. Repeating 0.5 and 3 through the cache sends nothing,
        // so GL still holds 0.25 and 7: the skip compares against the recorded value, not the real
        // one.
        ShaderStateCache.uniform1f(program, "Alpha", 0.5f);
        ShaderStateCache.uniform1i(program, "Mode", 3);
        GL20.glUniform1f(alpha, 0.25f);
        GL20.glUniform1i(mode, 7);
        ShaderStateCache.uniform1f(program, "Alpha", 0.5f);
        ShaderStateCache.uniform1i(program, "Mode", 3);
        assertEquals(0.25f, GL20.glGetUniformf(program, alpha));
        assertEquals(7, GL20.glGetUniformi(program, mode));

        // Values that differ from the recorded ones are uploaded.
        ShaderStateCache.uniform1f(program, "Alpha", 0.75f);
        ShaderStateCache.uniform1i(program, "Mode", 4);
        assertEquals(0.75f, GL20.glGetUniformf(program, alpha));
        assertEquals(4, GL20.glGetUniformi(program, mode));

        // With OFF every call uploads, so 0.75 lands over the direct 0.25, even though 0.75 was
        // the last value the cache recorded.
        ShaderStateCache.configure(ShaderCacheMode.OFF, 0);
        GL20.glUniform1f(alpha, 0.25f);
        ShaderStateCache.uniform1f(program, "Alpha", 0.75f);
        assertEquals(0.75f, GL20.glGetUniformf(program, alpha));
        GL20.glUseProgram(0);
        GL20.glDeleteProgram(program);
    }

    private static int linkProgram() {
        int program = GL20.glCreateProgram();
        GL20.glAttachShader(program, compile(GL20.GL_VERTEX_SHADER, "void main() { gl_Position = vec4(0.0); }"));
        GL20.glAttachShader(program, compile(GL20.GL_FRAGMENT_SHADER, """
                uniform float Alpha;
                uniform int Mode;
                uniform sampler2D Sampler0;
                out vec4 fragColor;
                void main() { fragColor = texture(Sampler0, vec2(0.5)) * Alpha * float(Mode); }
                """));
        GL20.glLinkProgram(program);
        // A link status of 1 is GL_TRUE. On failure, the program info log becomes the assertion
        // message.
        assertTrue(GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == 1, GL20.glGetProgramInfoLog(program));
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GL20.glCreateShader(type);
        // The version line is prepended so that the out variable and texture() compile. Compile
        // status is not checked here; a bad shader shows up as a link failure instead.
        GL20.glShaderSource(shader, "#version 330 core\n" + source);
        GL20.glCompileShader(shader);
        return shader;
    }
}
