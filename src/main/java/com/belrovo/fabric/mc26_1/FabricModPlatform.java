/*
 * Adapts the platform interface to Fabric, keeping no state beyond the command phase identifier.
 * Environment queries such as the loader name, directories, loaded mods, Minecraft version and
 * method-name mapping go straight to Fabric Loader. Each on* method forwards its listener to a
 * Fabric API event, sometimes reshaping the event's arguments to fit the listener. Each fire*
 * method calls the invoker of a claim event, which reaches every listener added through the
 * matching on* method and any others registered on that event.
 */
package com.belrovo.fabric.mc26_1;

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
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fabric implementation of {@link ModPlatform}, delegating to the Fabric API and Fabric Loader.
 */
final class FabricModPlatform implements ModPlatform {

    /**
     * The command registration phase hooked by {@link #onRegisterCommands}. It is ordered after the default
     * phase, so commands registered there by other mods are already in the dispatcher.
     */
    private static final Identifier AFTER_OTHER_MODS = Identifier.fromNamespaceAndPath(
            "griefprevention3d", "after_other_mods");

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
        // Returns null when no container named "minecraft" is loaded; otherwise it returns the
        // version's display form, such as "1.21.10".
        return FabricLoader.getInstance().getModContainer("minecraft")
                .map(ModContainer::getMetadata)
                .map(metadata -> metadata.getVersion().getFriendlyString())
                .orElse(null);
    }

    @Override
    public boolean isBefore1_21_11() {
        // Reads the raw Version object rather than the friendly string, so the predicate compares
        // versions semantically instead of as text.
        Version version = FabricLoader.getInstance().getModContainer("minecraft")
                .map(ModContainer::getMetadata).map(ModMetadata::getVersion).orElse(null);
        // With no Minecraft container the answer is false, so an unknown version is handled as
        // 1.21.11 or later.
        if (version == null) {
            return false;
        }
        // For example, 1.21.10 satisfies the predicate and 1.21.11 does not.
        try {
            // The trailing '-' makes snapshots and pre-releases of 1.21.11 count as before it.
            return VersionPredicate.parse("<1.21.11-").test(version);
        } catch (VersionParsingException unreadable) {
            // The predicate is a fixed literal, so a parse failure cannot come from the input
            // version; it is rethrown unchecked.
            throw new IllegalStateException(unreadable);
        }
    }

    @Override
    public @NotNull String mapIntermediaryMethod(
            @NotNull String intermediaryOwner, @NotNull String intermediaryMethod,
            @NotNull String descriptor, @NotNull String mojangFallback) {
        MappingResolver resolver = FabricLoader.getInstance().getMappingResolver();
        // The loader's resolver translates the intermediary owner, name and descriptor into the
        // namespace the running game uses.
        return resolver.mapMethodName("intermediary", intermediaryOwner, intermediaryMethod, descriptor);
    }

    @Override
    public void onServerStarted(@NotNull Consumer<MinecraftServer> listener) {
        // The method reference adapts the plain Consumer to Fabric's functional interface for this
        // event; the same adaptation is used by the other lifecycle and tick hooks.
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
        ServerTickEvents.END_SERVER_TICK.register(listener::accept);
    }

    @Override
    public void onPlayerJoin(@NotNull BiConsumer<ServerPlayer, MinecraftServer> listener) {
        // The join event also supplies a packet sender, which is dropped; only the handler's
        // player and the server reach the listener.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                listener.accept(handler.getPlayer(), server));
    }

    @Override
    public void onPlayerDisconnect(@NotNull BiConsumer<ServerPlayer, MinecraftServer> listener) {
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                listener.accept(handler.getPlayer(), server));
    }

    @Override
    public void onChatMessage(@NotNull BiConsumer<ServerPlayer, String> listener) {
        ServerMessageEvents.CHAT_MESSAGE.register((message, sender, params) -> {
            // The signed content is preferred because it holds the player's own text, without
            // server decoration.
            String raw = message.signedContent();
            if (raw == null || raw.isEmpty()) {
                // When there is no signed content, or it is empty, the decorated message's plain
                // string is used instead.
                raw = message.decoratedContent().getString();
            }
            // The listener never receives null: a missing text becomes an empty string.
            listener.accept(sender, raw == null ? "" : raw);
        });
    }

    @Override
    public void onRegisterCommands(@NotNull Consumer<CommandDispatcher<CommandSourceStack>> listener) {
        // Orders the custom phase after the default phase so that this callback runs once every
        // default-phase registration has finished.
        CommandRegistrationCallback.EVENT.addPhaseOrdering(Event.DEFAULT_PHASE, AFTER_OTHER_MODS);
        // The build context and environment selection are dropped; the listener only gets the
        // dispatcher.
        CommandRegistrationCallback.EVENT.register(AFTER_OTHER_MODS,
                (dispatcher, buildContext, selection) -> listener.accept(dispatcher));
    }

    @Override
    public void onBlockBreakBefore(@NotNull BlockBreakBeforeListener listener) {
        // In Fabric's BEFORE event, returning false stops the break, and Fabric then fires the
        // CANCELED event handled by onBlockBreakCanceled.
        PlayerBlockBreakEvents.BEFORE.register(listener::allowBlockBreak);
    }

    @Override
    public void onBlockBreakAfter(@NotNull BlockBreakListener listener) {
        PlayerBlockBreakEvents.AFTER.register(listener::onBlockBreak);
    }

    @Override
    public void onBlockBreakCanceled(@NotNull BlockBreakListener listener) {
        PlayerBlockBreakEvents.CANCELED.register(listener::onBlockBreak);
    }

    @Override
    public void onAttackBlock(@NotNull AttackBlockListener listener) {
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

    @Override
    public void onClaimCreated(@NotNull BiConsumer<ClaimSnapshot, @Nullable ServerPlayer> listener) {
        // The BiConsumer is adapted to the callback's functional shape by the method reference, as
        // in onClaimDeleted.
        ClaimCreatedCallback.EVENT.register(listener::accept);
    }

    @Override
    public void onClaimModified(@NotNull ClaimModifiedListener listener) {
        ClaimModifiedCallback.EVENT.register(listener::onClaimModified);
    }

    @Override
    public void onClaimDeleted(@NotNull BiConsumer<ClaimSnapshot, @Nullable ServerPlayer> listener) {
        ClaimDeletedCallback.EVENT.register(listener::accept);
    }

    @Override
    public void fireClaimCreated(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer actor) {
        // The invoker runs every listener registered on this event, including those added through
        // onClaimCreated.
        ClaimCreatedCallback.EVENT.invoker().onClaimCreated(claim, actor);
    }

    @Override
    public void fireClaimModified(
            @NotNull ClaimSnapshot previous, @NotNull ClaimSnapshot updated, @Nullable ServerPlayer actor) {
        // Listeners get both snapshots, so they can compare the claim before and after the change.
        ClaimModifiedCallback.EVENT.invoker().onClaimModified(previous, updated, actor);
    }

    @Override
    public void fireClaimDeleted(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer actor) {
        ClaimDeletedCallback.EVENT.invoker().onClaimDeleted(claim, actor);
    }

    @Override
    public void fireClaimTransferred(
            @NotNull ClaimSnapshot claim, @Nullable UUID newOwnerId, @Nullable ServerPlayer actor) {
        // A null newOwnerId is passed through unchanged to every transfer listener.
        ClaimTransferredCallback.EVENT.invoker().onClaimTransferred(claim, newOwnerId, actor);
    }

    @Override
    public boolean fireClaimExpiration(@NotNull ClaimSnapshot claim) {
        // The boolean comes straight from the callback's invoker, so how the answers of several
        // listeners combine into one result is set by that event's definition.
        return ClaimExpirationCallback.EVENT.invoker().allowExpiration(claim);
    }
}
