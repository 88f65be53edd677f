package com.belrovo.neoforge.bootstrap;

/**
 * Entry point implemented by each bundled NeoForge adapter.
 */
public interface NeoForgePlatformAdapter {

    /**
     * Initializes the adapter.
     */
    void onInitialize();
}
