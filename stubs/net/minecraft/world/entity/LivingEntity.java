// Stand-in for the game's LivingEntity: active effects and the walk animation.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();

    protected LivingEntity(Level level) {
        super(level);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return this.activeEffects.values();
    }

    /**
     * Replaces any effect of the same kind outright, while the game merges the new effect into the
     * existing one.
     */
    public boolean addEffect(MobEffectInstance effect) {
        return !effect.equals(this.activeEffects.put(effect.getEffect(), effect));
    }
}
