/*
 * Builds the mod's server side once at load. Settings and messages come from the platform's config
 * folder. One claim repository, feedback, mode set and visualization are then shared by every
 * service constructed after them. Claim and last-seen data are not read here but in server-start
 * callbacks, because they live in the world folder. Commands take most of the other services, so
 * they are built last and handed to the platform's command registration.
 */
package com.belrovo.neoforge.mc1_21_11;

import com.belrovo.claims.LastSeenStore;
import com.belrovo.neoforge.bootstrap.NeoForgePlatformAdapter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Minecraft 1.21.11 tree's start: installs the platform first, because every service
 * registers its hooks through {@link ModPlatform#current()}, then builds and registers the services.
 */
public final class NeoForgeEntrypoint implements NeoForgePlatformAdapter {

    @Override
    public void onInitialize() {
        Logger logger = LoggerFactory.getLogger(ModPlatform.MOD_ID);
        NeoForgeModPlatform platform = new NeoForgeModPlatform();
        ModPlatform.install(platform);
        logger.info("Starting on {} for Minecraft {}.", platform.loaderName(), platform.minecraftVersion());

        Path configDir = platform.configDir();
        FabricSettings settings;
        FabricMessages messages;
        // Both files are read before anything else is built. onInitialize cannot throw a checked
        // exception, so a read failure is rethrown unchecked, naming the mod's folder under the
        // config directory.
        try {
            settings = new FabricSettings(configDir);
            messages = new FabricMessages(configDir);
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not read the settings in " + configDir.resolve(ModPlatform.MOD_ID), exception);
        }
        FabricClaimRepository claims = new FabricClaimRepository(settings);
        // The repository starts empty here and gets its data from the running server; a load
        // failure is rethrown unchecked from inside the callback.
        platform.onServerStarted(server -> {
            try {
                claims.load(server);
            } catch (IOException exception) {
                throw new UncheckedIOException("Could not load the claims", exception);
            }
        });
        // Last-seen times live beside the claims and are recorded as players come and go.
        LastSeenStore lastSeen = new LastSeenStore(logger);
        // The store's folder is a directory named by the mod id under the world's root, so each
        // world keeps its own last-seen data.
        platform.onServerStarted(server ->
                lastSeen.load(server.getWorldPath(LevelResource.ROOT).resolve(ModPlatform.MOD_ID)));
        platform.onPlayerJoin((player, server) -> lastSeen.record(player.getUUID()));
        platform.onPlayerDisconnect((player, server) -> lastSeen.record(player.getUUID()));
        FabricDenialFeedback feedback = new FabricDenialFeedback(messages);
        FabricFakeBlockVisualization visualization = new FabricFakeBlockVisualization();
        FabricClaimModes modes = new FabricClaimModes();
        modes.register();
        FabricRestoreNature restore = new FabricRestoreNature(claims, visualization, feedback, modes, settings, logger);
        restore.register();
        // The resizer registers no hooks of its own; it is passed only to the tool hooks below.
        FabricClaimResizer resizer = new FabricClaimResizer(claims, visualization, feedback, settings);
        // The tool takes its clicks before the protection below sees them.
        FabricClaimToolHooks tools = new FabricClaimToolHooks(claims, settings, modes, visualization, feedback, resizer,
                restore);
        tools.register();
        // Registered here: only its tick delivers the alerts the world protection records to owners.
        FabricClaimAlerts alerts = new FabricClaimAlerts(claims, feedback);
        alerts.register();
        FabricWorldProtection.install(claims, settings, feedback, alerts);
        new FabricPlayerProtection(claims, settings, feedback).register();
        // Climb protection is installed through a static method, and the movement mixin reaches it
        // the same static way for every move and teleport.
        FabricBlockPlaceClimbProtection.install(claims, settings);
        new FabricChatEducator(messages, settings, claims, logger).register();
        FabricPlayerRescue rescue = new FabricPlayerRescue(claims, feedback, settings, logger);
        rescue.register();
        // Expiration reads the last-seen store filled by the join and disconnect hooks above, and
        // uses the restore service.
        FabricClaimExpiration expiration = new FabricClaimExpiration(claims, settings, lastSeen, restore, logger);
        expiration.register();
        FabricEconomyCommands economy = new FabricEconomyCommands(settings, claims.claimBlockService(), claims,
                new FabricEconomy(logger), logger);
        FabricClaimCommands commands = new FabricClaimCommands(claims, feedback, modes, settings, tools, rescue,
                economy, restore, expiration);
        // Registration waits for the platform's command event; the commands object holds the tool,
        // rescue, economy, restore and expiration services built above.
        platform.onRegisterCommands(commands::register);
    }
}
