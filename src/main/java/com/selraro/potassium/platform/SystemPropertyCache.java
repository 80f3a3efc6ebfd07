/*
 * Reads each JVM system property once per key and keeps the result, then derives OS and
 * architecture checks from the cached os.name and os.arch.
 */
package com.selraro.potassium.platform;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SystemPropertyCache {

    /**
     * Declared before OS_NAME so the map already exists when the static initialisers below call
     * get.
     */
    private static final Map<String, String> VALUES = new ConcurrentHashMap<>();

    public static final String OS_NAME = get("os.name");
    public static final String OS_ARCH = get("os.arch");
    public static final String OS_NAME_LOWER = OS_NAME.toLowerCase(Locale.ROOT);

    private SystemPropertyCache() {}

    public static String get(String key) {
        return VALUES.computeIfAbsent(key, SystemPropertyCache::readProperty);
    }

    public static boolean isMacOS() {
        return OS_NAME_LOWER.contains("mac");
    }

    public static boolean isWindows() {
        return OS_NAME_LOWER.contains("win");
    }

    public static boolean isLinux() {
        return OS_NAME_LOWER.contains("linux");
    }

    public static boolean isAArch64() {
        return "aarch64".equals(OS_ARCH);
    }

    private static String readProperty(String key) {
        try {
            // A missing property, or a read that throws, is cached as an empty string. Nothing in
            // this class ever refreshes or removes an entry.
            return System.getProperty(key, "");
        } catch (Throwable t) {
            return "";
        }
    }
}
