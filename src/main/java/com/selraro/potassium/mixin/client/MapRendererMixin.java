package com.selraro.potassium.mixin.client;

import com.selraro.potassium.optimise.render.MapRenderCacheEntry;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.MapRenderer;
import net.minecraft.client.renderer.state.MapRenderState;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips MapRenderer.extractRenderState when the map already has a texture, its decorations match
 * the last recorded ones, and the last recorded update is under UPDATE_INTERVAL_MS old.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = MapRenderer.class, priority = 900)
public abstract class MapRendererMixin {

    // Minimum ms between re-renders of a map texture.
    // 33ms = ~30 FPS for map content.
    private static final long UPDATE_INTERVAL_MS = 33L;

    // Max maps tracked before LRU eviction kicks in
    private static final int MAX_TRACKED_MAPS = 64;

    // Only decorations are checked for signature change — if they haven't
    // changed and we rendered recently, the map is treated as unchanged.

    @Unique
    private final Map<Long, MapRenderCacheEntry> potassium$mapStateCache =
            new LinkedHashMap<>(MAX_TRACKED_MAPS, 0.75f, true) {
                // The third constructor argument (true) puts the map in access order, so get()
                // refreshes an entry and the least recently used one is evicted.
                @Override
                protected boolean removeEldestEntry(Map.Entry<Long, MapRenderCacheEntry> eldest) {
                    // This is checked after each put, so the map never holds more than
                    // MAX_TRACKED_MAPS (64) entries.
                    return size() > MAX_TRACKED_MAPS;
                }
            };

    // Throttle redundant map texture re-renders when decorations haven't changed
    @Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true, require = 0, allow = 1)
    private void onExtractRenderState(MapId mapId, MapItemSavedData mapData,
                                      MapRenderState mapRenderState, CallbackInfo ci) {
        // The count is compared along with the signature. No decorations gives count 0 and
        // signature 1.
        int currentDecorationCount = 0;
        // This fold is the List.hashCode pattern: start at 1, then 31 * h + element hash.
        int currentDecorationSignature = 1;
        for (MapDecoration decoration : mapData.getDecorations()) {
            currentDecorationCount++;
            currentDecorationSignature = 31 * currentDecorationSignature + Objects.hashCode(decoration);
        }

        long cacheKey = potassium$cacheKey(mapId.id(), mapRenderState);
        // nanoTime is monotonic, so wall-clock changes cannot shorten or stretch the interval.
        long nowMs = System.nanoTime() / 1_000_000L;
        MapRenderCacheEntry cached = potassium$mapStateCache.get(cacheKey);

        // With no cached entry or no texture, extraction always runs and the current state is
        // recorded.
        if (cached != null && mapRenderState.texture != null) {
            if (cached.decorationCount() == currentDecorationCount
                    && cached.decorationSignature() == currentDecorationSignature) {
                // The entry is not refreshed when a call is cancelled, so timing runs from the
                // last real extraction. An extraction at 1000 ms makes calls up to 1032 ms skip;
                // 1033 ms goes through.
                if (nowMs - cached.lastUpdateMs() < UPDATE_INTERVAL_MS) {
                    // Signature unchanged and we're within the update interval —
                    // skip re-extracting this map texture
                    ci.cancel();
                    return;
                }
                potassium$mapStateCache.put(
                        cacheKey,
                        new MapRenderCacheEntry(nowMs, currentDecorationCount, currentDecorationSignature)
                );
                return;
            }
            // Signature changed — always let it through and record the new state
            potassium$mapStateCache.put(
                    cacheKey,
                    new MapRenderCacheEntry(nowMs, currentDecorationCount, currentDecorationSignature)
            );
            return;
        }
        potassium$mapStateCache.put(
                cacheKey,
                new MapRenderCacheEntry(nowMs, currentDecorationCount, currentDecorationSignature)
        );
    }

    // System.identityHashCode is used to distinguish different MapRenderState instances
    // for the same map ID
    @Unique
    private static long potassium$cacheKey(int mapId, MapRenderState mapRenderState) {
        // The mask stops a negative identity hash from sign-extending into the map id bits. Map id
        // 5 gives 0x5_0000_0000 XOR the low 32 bits.
        return ((long) mapId << 32) ^ (System.identityHashCode(mapRenderState) & 0xFFFFFFFFL);
    }
}
