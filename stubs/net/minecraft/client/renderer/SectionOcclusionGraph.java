// Stand-in for the game's SectionOcclusionGraph: addSectionsInFrustum adds each section it is given to
// the visible list (the stand-in has no frustum, so all count as inside it).
package net.minecraft.client.renderer;

import java.util.List;

import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;

public class SectionOcclusionGraph {
    public void addSectionsInFrustum(List<SectionRenderDispatcher.RenderSection> sections,
                                     List<SectionRenderDispatcher.RenderSection> visibleSections) {
        for (SectionRenderDispatcher.RenderSection section : sections) {
            visibleSections.add(section);
        }
    }
}
