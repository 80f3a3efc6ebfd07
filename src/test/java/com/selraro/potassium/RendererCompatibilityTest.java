/*
 * Walks RendererCompatibility's frame-owner resolution as Mods.add registers mod ids and
 * LumenRendererApi.claimsFrame changes. Each state() call reflects the mods added so far. The test
 * then checks that logOnce writes its summary once.
 */
package com.selraro.potassium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selraro.lumen.api.LumenRendererApi;
import com.selraro.potassium.api.render.RendererCompatibility;
import com.selraro.potassium.api.render.RendererCompatibility.Owner;

import org.junit.jupiter.api.Test;

/** Job 17: who owns the frame as renderer mods are added, and the one log line. */
class RendererCompatibilityTest {
    @Test
    void ownerFollowsPrecedenceAndIsLoggedOnce() {
        assertEquals(Owner.MINECRAFT, RendererCompatibility.state().owner());
        assertFalse(RendererCompatibility.requiresRawOpenGlHooksDisabled());

        Mods.add("vulkanmod");
        // Owner.VULKANMOD takes over from MINECRAFT, and Owner.BERYL then takes precedence over
        // it.
        assertEquals(Owner.VULKANMOD, RendererCompatibility.state().owner());
        assertEquals("VulkanMod replaces Minecraft's OpenGL renderer", RendererCompatibility.ownershipReason());
        Mods.add("beryl");
        assertEquals(Owner.BERYL, RendererCompatibility.state().owner());

        Mods.add("lumen");
        // With lumen loaded but not claiming the frame, the owner stays BERYL; LUMEN wins only
        // after claimsFrame is set.
        assertEquals(Owner.BERYL, RendererCompatibility.state().owner());
        LumenRendererApi.claimsFrame = true;
        assertEquals(Owner.LUMEN, RendererCompatibility.state().owner());
        assertEquals("Lumen owns ray tracing and final frame composition", RendererCompatibility.ownershipReason());
        // Raw OpenGL hooks are reported as needing to be disabled once LUMEN owns the frame; under
        // MINECRAFT they were not.
        assertTrue(RendererCompatibility.requiresRawOpenGlHooksDisabled());

        String log = Logs.during(() -> {
            RendererCompatibility.logOnce();
            RendererCompatibility.logOnce();
        });
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one equals the
        // number of "Renderer stack:" occurrences, even when the text ends with it.
        assertEquals(1, log.split("Renderer stack:", -1).length - 1, log);
        assertTrue(log.contains("owner=LUMEN, VulkanMod=true, Beryl=true, Lumen=true, Lumen frame ownership=true, raw OpenGL hooks=DISABLED"), log);
    }
}
