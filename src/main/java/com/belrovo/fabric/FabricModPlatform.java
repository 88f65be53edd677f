/*
 * Adapts the mod's platform-neutral hooks to the Fabric loader and Fabric API. Each on... method
 * registers the given listener on an event and wraps it to the parameters the listener expects.
 * Each fire... method calls the invoker of a claim event, which runs whatever listeners were
 * registered for it. Queries for directories, loaded mods and the running game version go straight
 * to FabricLoader. Events keep every registration, so calling a registration method twice makes
 * its listener run twice.
 */
package com.belrovo.fabric;

import com.belrovo.claims.ClaimSnapshot;
import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.MappingResolver;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.version.VersionPredicate;
import net.minecraft.class_2168;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fabric implementation of {@link ModPlatform}: maps the platform-neutral surface onto Fabric
 * API hooks and loader APIs.
 */
final class FabricModPlatform implements ModPlatform {

    // Command registration phase ordered after the default phase, so other mods register first.
    private static final class_2960 AFTER_OTHER_MODS =
            class_2960.method_60655("griefprevention3d", "after_other_mods");

    @Override
    public @NotNull String loaderName() {
        return "Fabric";
    }

    @Override
    public @NotNull Path gameDir() {
        return FabricLoader.getInstance().getGameDir();
    }

    @Override
    public @NotNull Path configDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    @Override
    public boolean isModLoaded(@NotNull String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    @Override
    public @Nullable String minecraftVersion() {
        // Returns null when there is no mod container named minecraft. Otherwise it returns the
        // version's friendly string as the loader reports it.
        return FabricLoader.getInstance().getModContainer("minecraft")
                .map(ModContainer::getMetadata)
                .map(metadata -> metadata.getVersion().getFriendlyString())
                .orElse(null);
    }

    @Override
    public boolean isBefore1_21_11() {
        // If the minecraft container is missing, the method returns false, so an unknown version
        // is treated as not before 1.21.11.
        Version version = FabricLoader.getInstance().getModContainer("minecraft")
                .map(ModContainer::getMetadata)
                .map(ModMetadata::getVersion)
                .orElse(null);
        if (version == null) {
            return false;
        }
        try {
            // The trailing hyphen puts the bound at the earliest pre-release of 1.21.11, so
            // pre-releases of 1.21.11 do not count as before it. A predicate the loader cannot
            // parse is rethrown as an unchecked exception.
            return VersionPredicate.parse("<1.21.11-").test(version);
        } catch (VersionParsingException unreadable) {
            throw new IllegalStateException(unreadable);
        }
    }

    @Override
    public @NotNull String mapIntermediaryMethod(@NotNull String intermediaryOwner,
                                                 @NotNull String intermediaryMethod,
                                                 @NotNull String descriptor,
                                                 @NotNull String mojangFallback) {
        MappingResolver mappings = FabricLoader.getInstance().getMappingResolver();
        // Looks up the method under the intermediary namespace. It returns the method's name in
        // the namespace the game is currently running with, which is the namespace the loader's
        // mapping resolver maps to.
        return mappings.mapMethodName("intermediary", intermediaryOwner, intermediaryMethod, descriptor);
    }

    // region Lifecycle

    @Override
    public void onServerStarted(@NotNull Consumer<MinecraftServer> listener) {
        // Each lifecycle hook passes the server straight through. The method reference adapts the
        // Consumer to Fabric's callback interface.
        ServerLifecycleEvents.SERVER_STARTED.register(listener::accept);
    }

    @Override
    public void onServerStopping(@NotNull Consumer<MinecraftServer> listener) {
        ServerLifecycleEvents.SERVER_STOPPING.register(listener::accept);
    }

    @Override
    public void onServerStopped(@NotNull Consumer<MinecraftServer> listener) {
        ServerLifecycleEvents.SERVER_STOPPED.register(listener::accept);
    }

    @Override
    public void onEndServerTick(@NotNull Consumer<MinecraftServer> listener) {
        // Fires after each server tick. FabricPlayerRescue counts its ticks from this hook.
        ServerTickEvents.END_SERVER_TICK.register(listener::accept);
    }

    // endregion

    // region Player / chat / commands

    @Override
    public void onPlayerJoin(@NotNull BiConsumer<class_3222, MinecraftServer> listener) {
        // Only the player taken from the connection handler and the server are passed on; the
        // packet sender argument is dropped.
        ServerPlayConnectionEvents.JOIN.register(
                (handler, sender, server) -> listener.accept(handler.method_32311(), server));
    }

    @Override
    public void onPlayerDisconnect(@NotNull BiConsumer<class_3222, MinecraftServer> listener) {
        // The disconnect callback has no sender argument, so only the handler's player and the
        // server are passed on.
        ServerPlayConnectionEvents.DISCONNECT.register(
                (handler, server) -> listener.accept(handler.method_32311(), server));
    }

    @Override
    public void onChatMessage(@NotNull BiConsumer<class_3222, String> listener) {
        // The listener always receives a non-null string. It gets the message's raw string when
        // that is non-empty, otherwise the getString() text of method_46291(), and an empty string
        // as the last resort.
        ServerMessageEvents.CHAT_MESSAGE.register((message, sender, params) -> {
            String raw = message.method_44862();
            if (raw == null || raw.isEmpty()) {
                raw = message.method_46291().getString();
            }
            listener.accept(sender, raw == null ? "" : raw);
        });
    }

    @Override
    public void onRegisterCommands(@NotNull Consumer<CommandDispatcher<class_2168>> listener) {
        // Orders the AFTER_OTHER_MODS phase after the default phase. Commands that other mods
        // register in the default phase are then already in the dispatcher when this listener
        // runs. Repeat calls add the same ordering again before each registration.
        CommandRegistrationCallback.EVENT.addPhaseOrdering(Event.DEFAULT_PHASE, AFTER_OTHER_MODS);
        // Only the dispatcher reaches the listener; the other two callback arguments are ignored.
        CommandRegistrationCallback.EVENT.register(AFTER_OTHER_MODS,
                (dispatcher, buildContext, selection) -> listener.accept(dispatcher));
    }

    // endregion

    // region Interaction hooks

    @Override
    public void onBlockBreakBefore(@NotNull BlockBreakBeforeListener listener) {
        // The listener's boolean result decides whether the break goes ahead; returning false
        // cancels it.
        PlayerBlockBreakEvents.BEFORE.register(listener::allowBlockBreak);
    }

    @Override
    public void onBlockBreakAfter(@NotNull BlockBreakListener listener) {
        PlayerBlockBreakEvents.AFTER.register(listener::onBlockBreak);
    }

    @Override
    public void onBlockBreakCanceled(@NotNull BlockBreakListener listener) {
        // CANCELED fires when a break was stopped, for example by a BEFORE listener. It reuses the
        // same listener type as AFTER.
        PlayerBlockBreakEvents.CANCELED.register(listener::onBlockBreak);
    }

    @Override
    public void onAttackBlock(@NotNull AttackBlockListener listener) {
        // Each interaction hook binds the listener's method as the Fabric callback, so the
        // listener's parameters and result type must match that callback.
        AttackBlockCallback.EVENT.register(listener::onAttackBlock);
    }

    @Override
    public void onUseBlock(@NotNull UseBlockListener listener) {
        UseBlockCallback.EVENT.register(listener::onUseBlock);
    }

    @Override
    public void onUseItem(@NotNull UseItemListener listener) {
        UseItemCallback.EVENT.register(listener::onUseItem);
    }

    @Override
    public void onAttackEntity(@NotNull AttackEntityListener listener) {
        AttackEntityCallback.EVENT.register(listener::onAttackEntity);
    }

    @Override
    public void onUseEntity(@NotNull UseEntityListener listener) {
        UseEntityCallback.EVENT.register(listener::onUseEntity);
    }

    // endregion

    // region Claim hooks

    @Override
    public void onClaimCreated(@NotNull BiConsumer<ClaimSnapshot, @Nullable class_3222> listener) {
        // The registration methods here and the fire methods below use the same EVENT instances,
        // so a fired claim event reaches listeners added through them.
        ClaimCreatedCallback.EVENT.register(listener::accept);
    }

    @Override
    public void onClaimModified(@NotNull ClaimModifiedListener listener) {
        ClaimModifiedCallback.EVENT.register(listener::onClaimModified);
    }

    @Override
    public void onClaimDeleted(@NotNull BiConsumer<ClaimSnapshot, @Nullable class_3222> listener) {
        ClaimDeletedCallback.EVENT.register(listener::accept);
    }

    // endregion

    @Override
    public void fireClaimCreated(@NotNull ClaimSnapshot claim, @Nullable class_3222 actor) {
        // The invoker runs the listeners added through onClaimCreated. The actor is forwarded even
        // when it is null.
        ClaimCreatedCallback.EVENT.invoker().onClaimCreated(claim, actor);
    }

    @Override
    public void fireClaimModified(@NotNull ClaimSnapshot previous,
                                  @NotNull ClaimSnapshot updated,
                                  @Nullable class_3222 actor) {
        // Listeners receive both the snapshot from before the change and the one from after it.
        ClaimModifiedCallback.EVENT.invoker().onClaimModified(previous, updated, actor);
    }

    @Override
    public void fireClaimDeleted(@NotNull ClaimSnapshot claim, @Nullable class_3222 actor) {
        ClaimDeletedCallback.EVENT.invoker().onClaimDeleted(claim, actor);
    }

    @Override
    public void fireClaimTransferred(@NotNull ClaimSnapshot claim,
                                     @Nullable UUID newOwnerId,
                                     @Nullable class_3222 actor) {
        // newOwnerId may be null and is forwarded unchanged, together with the claim and the
        // actor.
        ClaimTransferredCallback.EVENT.invoker().onClaimTransferred(claim, newOwnerId, actor);
    }

    @Override
    public boolean fireClaimExpiration(@NotNull ClaimSnapshot claim) {
        // Returns the invoker's answer directly, so the caller gets a single yes or no on whether
        // the claim may expire.
        return ClaimExpirationCallback.EVENT.invoker().allowExpiration(claim);
    }
}
