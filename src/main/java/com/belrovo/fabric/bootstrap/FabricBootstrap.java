package com.belrovo.fabric.bootstrap;

import net.fabricmc.api.ModInitializer;

/**
 * Fabric's main entrypoint: runs the adapter of the tree built for the running Minecraft.
 */
public final class FabricBootstrap implements ModInitializer {

    /** The adapter of the intermediary-named tree, the one Fabric tree in this build. */
    static final String ADAPTER = "com.belrovo.fabric.FabricAdapter";

    @Override
    public void onInitialize() {
        // Loaded by name, as on NeoForge, so the bootstrap links against no tree's classes.
        FabricPlatformAdapter adapter;
        try {
            adapter = (FabricPlatformAdapter) Class.forName(ADAPTER).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not start the Fabric adapter " + ADAPTER + ".", exception);
        }
        adapter.onInitialize();
    }
}
