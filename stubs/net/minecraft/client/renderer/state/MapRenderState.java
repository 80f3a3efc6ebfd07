// Stand-in for the game's MapRenderState: a map's texture and decorations for one frame.
package net.minecraft.client.renderer.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.maps.MapDecoration;

public class MapRenderState {
    public Identifier texture;
    public final List<MapDecoration> decorations = new ArrayList<>();
}
