/*
 * Immutable pairing of a beacon render state with a long timestamp.
 */
package com.selraro.potassium.optimise.render;

import net.minecraft.client.renderer.blockentity.state.BeaconRenderState;

public record CachedBeaconState(BeaconRenderState state, long timestampMs) {}
