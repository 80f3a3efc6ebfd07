// Stand-in for the game's MobEffect: a named effect.
package net.minecraft.world.effect;

public record MobEffect(String name) {}
