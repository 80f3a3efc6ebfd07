// Stand-in for the game's MapId.
package net.minecraft.world.level.saveddata.maps;

public record MapId(int id) {}
