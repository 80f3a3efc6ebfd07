// Stand-in for the game's ShaderManager: no post-processing chain is loaded here, so none is found.
package net.minecraft.client.renderer;

import java.util.Set;

import net.minecraft.resources.Identifier;

public class ShaderManager {
    public PostChain getPostChain(Identifier id, Set<Identifier> externalTargets) {
        return null;
    }
}
