/*
 * Immutable record of a last-update time, decoration count and decoration signature.
 */
package com.selraro.potassium.optimise.render;

public record MapRenderCacheEntry(long lastUpdateMs, int decorationCount, int decorationSignature) {}
