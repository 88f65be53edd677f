package com.belrovo.fabric;

import com.belrovo.fabric.bootstrap.FabricPlatformAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Fabric tree's start: installs the platform first, because every service registers its hooks
 * through {@link ModPlatform#current()}, then builds and registers the services.
 */
public final class FabricAdapter implements FabricPlatformAdapter {

    @Override
    public void onInitialize() {
        Logger logger = LoggerFactory.getLogger(ModPlatform.MOD_ID);
        FabricModPlatform platform = new FabricModPlatform();
        ModPlatform.install(platform);
        logger.info("Starting on {} for Minecraft {}.", platform.loaderName(), platform.minecraftVersion());
    }
}
