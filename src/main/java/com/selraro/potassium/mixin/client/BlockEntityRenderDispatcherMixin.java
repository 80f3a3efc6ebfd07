/*
 * Throttles beacon render-state extraction. A HEAD hook on tryExtractRenderState returns a cached
 * state when three things hold: the beacon is visible, it is at least 32 blocks from the camera,
 * and its state was cached within a distance-based interval. A RETURN hook caches each beacon
 * state the method returns, keyed by packed block position. Both hooks share one
 * least-recently-used map of at most 256 entries.
 */
package com.selraro.potassium.mixin.client;

import com.selraro.potassium.optimise.render.CachedBeaconState;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BeaconRenderState;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Throttles beacon render-state extraction by camera distance.
 *
 * Strategy:
 *   - Cache extracted render states for beacons and reuse them within a distance-based interval.
 *   - Use cheap renderer.shouldRender checks before reusing a cached state.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = BlockEntityRenderDispatcher.class, priority = 900)
public abstract class BlockEntityRenderDispatcherMixin {

    /**
     * Squared distances avoid a square root: 1024 is 32 blocks and 9216 is 96 blocks.
     */
    @Unique
    private static final double VANILLA_DISTANCE_SQ = 32.0 * 32.0;
    @Unique
    private static final double MID_DISTANCE_SQ = 96.0 * 96.0;
    /**
     * Integer division gives 33 ms for mid-range beacons and 50 ms for far ones.
     */
    @Unique
    private static final long MID_INTERVAL_MS = 1000L / 30L;
    @Unique
    private static final long FAR_INTERVAL_MS = 1000L / 20L;
    @Unique
    private static final int CACHE_MAX = 256;

    @Shadow
    private Vec3 cameraPos;

    /**
     * Access-ordered map, so get and put move an entry to the end; once a put makes 257 entries,
     * removeEldestEntry drops the least recently used beacon.
     */
    @Unique
    private final Map<Long, CachedBeaconState> potassium$beaconStateCache = new LinkedHashMap<>(CACHE_MAX, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, CachedBeaconState> eldest) {
            return size() > CACHE_MAX;
        }
    };

    @Shadow
    public abstract <E extends BlockEntity, S extends BlockEntityRenderState> BlockEntityRenderer<E, S> getRenderer(E blockEntity);

    @Inject(
        method = "tryExtractRenderState(Lnet/minecraft/world/level/block/entity/BlockEntity;FLnet/minecraft/client/renderer/feature/ModelFeatureRenderer$CrumblingOverlay;)Lnet/minecraft/client/renderer/blockentity/state/BlockEntityRenderState;",
        at = @At("HEAD"),
        cancellable = true,
        require = 0,
        allow = 8
    )
    private void potassium$reuseBeaconState(
        BlockEntity blockEntity,
        float partialTickTime,
        ModelFeatureRenderer.CrumblingOverlay crumblingOverlay,
        CallbackInfoReturnable<BlockEntityRenderState> cir
    ) {
        if (!(blockEntity instanceof BeaconBlockEntity beacon)) {
            return;
        }

        if (cameraPos == null) {
            return;
        }

        BlockEntityRenderer<BeaconBlockEntity, ? extends BlockEntityRenderState> renderer = getRenderer(beacon);
        if (renderer == null) {
            return;
        }

        // Beacons with no level, or whose block state isn't valid for their block entity type,
        // always go through normal extraction.
        if (!beacon.hasLevel() || !beacon.getType().isValid(beacon.getBlockState())) {
            return;
        }

        // Cached states are returned only for beacons the renderer would draw from this camera
        // position.
        if (!renderer.shouldRender(beacon, cameraPos)) {
            return;
        }

        long intervalMs = potassium$beaconIntervalMs(beacon);
        // Zero means closer than 32 blocks, where beacons are extracted on every call.
        if (intervalMs <= 0L) {
            return;
        }

        CachedBeaconState cached = potassium$beaconStateCache.get(beacon.getBlockPos().asLong());
        // nanoTime is monotonic, so wall-clock changes don't affect the age. Example for a
        // mid-range beacon: a state stamped at 1000 ms is reused at 1030 ms (30 < 33) and
        // re-extracted at 1033 ms.
        long nowMs = System.nanoTime() / 1_000_000L;
        if (cached != null && nowMs - cached.timestampMs() < intervalMs) {
            // Setting the return value cancels the call, so the RETURN hook doesn't run and the
            // reused entry keeps its old stamp, expiring one interval after extraction.
            cir.setReturnValue(cached.state());
        }
    }

    @Inject(
        method = "tryExtractRenderState(Lnet/minecraft/world/level/block/entity/BlockEntity;FLnet/minecraft/client/renderer/feature/ModelFeatureRenderer$CrumblingOverlay;)Lnet/minecraft/client/renderer/blockentity/state/BlockEntityRenderState;",
        at = @At("RETURN"),
        require = 0,
        allow = 8
    )
    private void potassium$cacheBeaconState(
        BlockEntity blockEntity,
        float partialTickTime,
        ModelFeatureRenderer.CrumblingOverlay crumblingOverlay,
        CallbackInfoReturnable<BlockEntityRenderState> cir
    ) {
        if (!(blockEntity instanceof BeaconBlockEntity beacon)) {
            return;
        }

        // Only BeaconRenderState results are stored; any other result, including null, leaves the
        // existing entry as it was.
        if (cir.getReturnValue() instanceof BeaconRenderState state) {
            potassium$beaconStateCache.put(
                beacon.getBlockPos().asLong(),
                new CachedBeaconState(state, System.nanoTime() / 1_000_000L)
            );
        }
    }

    /**
     * Distance is measured from the block centre. Example: a beacon at (100, 64, 100) with the
     * camera at (100.5, 64.5, 160.5) gives 60 squared = 3600, which is at least 1024 and under
     * 9216, so the interval is 33 ms.
     */
    @Unique
    private long potassium$beaconIntervalMs(BeaconBlockEntity beacon) {
        double dx = beacon.getBlockPos().getX() + 0.5 - cameraPos.x;
        double dy = beacon.getBlockPos().getY() + 0.5 - cameraPos.y;
        double dz = beacon.getBlockPos().getZ() + 0.5 - cameraPos.z;
        double distanceSq = dx * dx + dy * dy + dz * dz;
        if (distanceSq < VANILLA_DISTANCE_SQ) {
            return 0L;
        }
        return distanceSq < MID_DISTANCE_SQ ? MID_INTERVAL_MS : FAR_INTERVAL_MS;
    }
}
