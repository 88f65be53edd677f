/*
 * Contract for a platform adapter with a single initialization entry point.
 */
package com.belrovo.fabric.bootstrap;

public interface FabricPlatformAdapter {

    void onInitialize();

}
