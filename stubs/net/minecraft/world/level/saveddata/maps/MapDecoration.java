// Stand-in for the game's MapDecoration: a marker on a map.
package net.minecraft.world.level.saveddata.maps;

public record MapDecoration(String type, byte x, byte y, byte rot) {}
