package com.selraro.potassium.mixin;

/**
 * Stub with nothing to patch.
 */
public abstract class BlockEntityTickMixin {}
