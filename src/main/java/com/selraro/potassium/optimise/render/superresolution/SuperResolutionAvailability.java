/*
 * Pairs an availability state with a readable reason; the constructor is private, so instances
 * come only from the five static factories, each of which fixes one state. Both fields are final,
 * and the reason is stored as given, null included.
 */
package com.selraro.potassium.optimise.render.superresolution;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class SuperResolutionAvailability {
    private final State state;
    private final String reason;

    private SuperResolutionAvailability(State state, String reason) {
        this.state = state;
        this.reason = reason;
    }

    public static SuperResolutionAvailability active(String reason) {
        return new SuperResolutionAvailability(State.ACTIVE, reason);
    }

    public static SuperResolutionAvailability activeFallback(String reason) {
        return new SuperResolutionAvailability(State.ACTIVE_FALLBACK, reason);
    }

    public static SuperResolutionAvailability readyForRenderHook(String reason) {
        return new SuperResolutionAvailability(State.READY_FOR_RENDER_HOOK, reason);
    }

    public static SuperResolutionAvailability requiresNativePipeline(String reason) {
        return new SuperResolutionAvailability(State.REQUIRES_NATIVE_PIPELINE, reason);
    }

    public static SuperResolutionAvailability unavailable(String reason) {
        return new SuperResolutionAvailability(State.UNAVAILABLE, reason);
    }

    public State state() {
        return state;
    }

    public String reason() {
        return reason;
    }

    /**
     * The diagnostics log prints these names as they stand, in the declaration order of the
     * algorithms.
     */
    public enum State {
        ACTIVE,
        ACTIVE_FALLBACK,
        READY_FOR_RENDER_HOOK,
        REQUIRES_NATIVE_PIPELINE,
        UNAVAILABLE
    }
}
