package com.selraro.lumen.api;

/** Lumen's API as RendererCompatibility asks it, answering what a test sets. */
public final class LumenRendererApi {
    public static boolean claimsFrame;

    private LumenRendererApi() {}

    public static boolean claimsFrameOwnership() {
        return claimsFrame;
    }
}
