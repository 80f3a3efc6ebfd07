// Stand-in for the game's MapItemSavedData: a map's decorations.
package net.minecraft.world.level.saveddata.maps;

import java.util.List;

public class MapItemSavedData {
    private final List<MapDecoration> decorations;

    public MapItemSavedData(List<MapDecoration> decorations) {
        this.decorations = decorations;
    }

    public Iterable<MapDecoration> getDecorations() {
        return this.decorations;
    }
}
