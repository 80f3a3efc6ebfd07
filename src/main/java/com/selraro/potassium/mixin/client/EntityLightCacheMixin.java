/*
 * Caches, per entity ID, the packed light value from getPackedLightCoords together with the
 * entity's tick count and a hash of its floored block position. The HEAD hook returns the cached
 * value when the tick and position key both still match. The RETURN hook records all three after
 * each original computation. The mixin plugin in this document always declines to apply this
 * mixin.
 */
package com.selraro.potassium.mixin.client;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reuses packed light coordinates while an entity stays on the same tick and block position.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = EntityRenderDispatcher.class, priority = 900)
public abstract class EntityLightCacheMixin {

    @Unique
    private static final int CACHE_MAX = 256;

    /**
     * Only this access-ordered map is bounded; when a put pushes it past 256 entries, the evicted
     * entity ID is also removed from the tick and position maps, so the three maps keep the same
     * key set.
     */
    @Unique
    private final Map<Integer, Integer> potassium$entityLightValues =
        new LinkedHashMap<>(CACHE_MAX, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Integer, Integer> eldest) {
                boolean remove = size() > CACHE_MAX;
                if (remove) {
                    potassium$entityLightTicks.remove(eldest.getKey());
                    potassium$entityLightPositions.remove(eldest.getKey());
                }
                return remove;
            }
        };

    @Unique
    private final Map<Integer, Integer> potassium$entityLightTicks = new HashMap<>();

    @Unique
    private final Map<Integer, Integer> potassium$entityLightPositions = new HashMap<>();

    @Inject(
        method = "getPackedLightCoords(Lnet/minecraft/world/entity/Entity;F)I",
        at = @At("HEAD"),
        cancellable = true,
        require = 0,
        allow = 1
    )
    private <E extends Entity> void potassium$reusePackedLight(E entity, float partialTicks, CallbackInfoReturnable<Integer> cir) {
        Integer cachedLight = potassium$entityLightValues.get(entity.getId());
        Integer cachedTick = potassium$entityLightTicks.get(entity.getId());
        Integer cachedPosition = potassium$entityLightPositions.get(entity.getId());
        int positionKey = potassium$positionKey(entity.getX(), entity.getY(), entity.getZ());

        // cachedTick and cachedPosition are unboxed for ==, so these compare values, not Integer
        // references.
        if (cachedLight != null
            && cachedTick != null
            && cachedPosition != null
            && cachedTick == entity.tickCount
            && cachedPosition == positionKey) {
            // A cancelled call skips the RETURN hook, so a hit leaves the stored entries
            // unchanged.
            cir.setReturnValue(cachedLight);
        }
    }

    @Inject(
        method = "getPackedLightCoords(Lnet/minecraft/world/entity/Entity;F)I",
        at = @At("RETURN"),
        require = 0,
        allow = 1
    )
    private <E extends Entity> void potassium$cachePackedLight(E entity, float partialTicks, CallbackInfoReturnable<Integer> cir) {
        int entityId = entity.getId();
        potassium$entityLightTicks.put(entityId, entity.tickCount);
        potassium$entityLightPositions.put(
            entityId,
            potassium$positionKey(entity.getX(), entity.getY(), entity.getZ())
        );
        potassium$entityLightValues.put(entityId, cir.getReturnValue());
    }

    @Unique
    private int potassium$positionKey(double x, double y, double z) {
        // Flooring maps a coordinate to its block: -0.5 gives -1, where a plain cast would give 0.
        int ix = (int) Math.floor(x);
        int iy = (int) Math.floor(y);
        int iz = (int) Math.floor(z);

        // Example: block (1, 2, 3) gives 528, then 16370, then 507473.
        int hash = 17;
        hash = 31 * hash + ix;
        hash = 31 * hash + iy;
        hash = 31 * hash + iz;
        return hash;
    }
}
