// Stand-in for the game's DeltaTracker: a type in the descriptors the mixins target.
package net.minecraft.client;

public interface DeltaTracker {
}
