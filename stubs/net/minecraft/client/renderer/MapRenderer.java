// Stand-in for the game's MapRenderer: points the state at the map's texture and copies its decorations.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.MapRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapRenderer {
    public void extractRenderState(MapId mapId, MapItemSavedData mapData, MapRenderState mapRenderState) {
        mapRenderState.texture = Identifier.withDefaultNamespace("map/" + mapId.id());
        mapRenderState.decorations.clear();
        for (MapDecoration decoration : mapData.getDecorations()) {
            mapRenderState.decorations.add(decoration);
        }
    }
}
