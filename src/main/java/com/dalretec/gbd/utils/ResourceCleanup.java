package com.dalretec.gbd.utils;

/**
 * Frees what loading left behind once the game has started.
 */
public final class ResourceCleanup {
    public static void release() {
        // Only a request. The runtime may not collect at once.
        System.gc();
    }
}
