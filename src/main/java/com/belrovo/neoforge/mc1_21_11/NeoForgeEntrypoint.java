package com.belrovo.neoforge.mc1_21_11;

import com.belrovo.neoforge.bootstrap.NeoForgePlatformAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Minecraft 1.21.11 tree's start: installs the platform first, because every service
 * registers its hooks through {@link ModPlatform#current()}.
 */
public final class NeoForgeEntrypoint implements NeoForgePlatformAdapter {

    @Override
    public void onInitialize() {
        Logger logger = LoggerFactory.getLogger(ModPlatform.MOD_ID);
        NeoForgeModPlatform platform = new NeoForgeModPlatform();
        ModPlatform.install(platform);
        logger.info("Starting on {} for Minecraft {}.", platform.loaderName(), platform.minecraftVersion());
    }
}
