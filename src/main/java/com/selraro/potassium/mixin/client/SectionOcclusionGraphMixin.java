/*
 * Filters the sections that the occlusion graph collects while walking the frustum. Every List.add
 * call inside addSectionsInFrustum is redirected here, and GpuOcclusionManager decides per section
 * whether it goes into the list, so sections it reports as hidden are skipped.
 */
package com.selraro.potassium.mixin.client;

import com.selraro.potassium.optimise.render.GpuOcclusionManager;

import java.util.List;

import net.minecraft.client.renderer.SectionOcclusionGraph;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Cancels MC's section.add calls when GPU says the section is hidden.
 */
@Mixin(value = SectionOcclusionGraph.class, priority = 900)
public abstract class SectionOcclusionGraphMixin {

    @Redirect(
            method = "addSectionsInFrustum",
            at = @At(value = "INVOKE", target = "Ljava/util/List;add(Ljava/lang/Object;)Z")
    )
    private boolean potassium$occlusionCulling(List<SectionRenderDispatcher.RenderSection> list, Object section) {
        if (GpuOcclusionManager.isVisible((SectionRenderDispatcher.RenderSection) section)) {
            return list.add((SectionRenderDispatcher.RenderSection) section);
        }
        // Reports the list as unchanged, just as List.add does when an element is not added.
        return false;
    }
}
