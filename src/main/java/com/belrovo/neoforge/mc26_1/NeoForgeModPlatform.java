/*
 * Implements the platform for NeoForge by turning each registration into a NeoForge.EVENT_BUS
 * listener. Each listener unpacks the event, calls the supplied callback, and maps a non-PASS
 * result to cancellation. Claim created, modified and deleted callbacks are kept in in-memory
 * lists. The matching fire methods call those lists first in registration order and then post an
 * event on the bus. Transfer and expiration go only to the bus, and expiration reports whether any
 * bus listener canceled it.
 */
package com.belrovo.neoforge.mc26_1;

import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.neoforge.bootstrap.NeoForgeRuntime;
import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * NeoForge implementation of {@link ModPlatform}.
 *
 * <p>Game hooks are registered on {@code NeoForge.EVENT_BUS}. Claim events go to the
 * registered Java listener lists and are then posted as {@link NeoForgeClaimEvents} on the bus.</p>
 */
final class NeoForgeModPlatform implements ModPlatform {
    /**
     * CopyOnWriteArrayList lets a listener register another listener during a fire loop; the
     * running loop iterates a snapshot and does not see the new entry until the next fire.
     */
    private final List<BiConsumer<ClaimSnapshot, @Nullable ServerPlayer>> claimCreatedListeners = new CopyOnWriteArrayList<>();
    private final List<ModPlatform.ClaimModifiedListener> claimModifiedListeners = new CopyOnWriteArrayList<>();
    private final List<BiConsumer<ClaimSnapshot, @Nullable ServerPlayer>> claimDeletedListeners = new CopyOnWriteArrayList<>();

    /**
     * Human-readable name of the active mod loader.
     */
    @Override
    public @NotNull String loaderName() {
        return "NeoForge";
    }

    /**
     * Returns the game directory.
     */
    @Override
    public @NotNull Path gameDir() {
        return FMLPaths.GAMEDIR.get();
    }

    /**
     * Returns the config directory.
     */
    @Override
    public @NotNull Path configDir() {
        return FMLPaths.CONFIGDIR.get();
    }

    /**
     * Whether a mod with the given id is loaded.
     */
    @Override
    public boolean isModLoaded(@NotNull String modId) {
        // ModList.get() is checked for null, so this answers false instead of throwing if the mod
        // list is not available yet.
        ModList modList = ModList.get();
        return modList != null && modList.isLoaded(modId);
    }

    /**
     * The active Minecraft version, or null.
     */
    @Override
    public @Nullable String minecraftVersion() {
        return NeoForgeRuntime.minecraftVersion();
    }

    /**
     * True if the active Minecraft version is older than 1.21.11.
     */
    @Override
    public boolean isBefore1_21_11() {
        // Delegates the comparison to NeoForgeRuntime with the fixed version string.
        return NeoForgeRuntime.isBefore("1.21.11");
    }

    /**
     * NeoForge has no intermediary names, so the Mojang fallback is returned unchanged.
     */
    @Override
    public @NotNull String mapIntermediaryMethod(@NotNull String intermediaryOwner,
                                                 @NotNull String intermediaryMethod,
                                                 @NotNull String descriptor,
                                                 @NotNull String mojangFallback) {
        return mojangFallback;
    }

    /**
     * Called when the server finishes starting.
     */
    @Override
    public void onServerStarted(@NotNull Consumer<MinecraftServer> listener) {
        // Each call adds a new bus listener; registering the same consumer twice makes it run
        // twice per event.
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent event) -> listener.accept(event.getServer()));
    }

    /**
     * Called when the server starts stopping.
     */
    @Override
    public void onServerStopping(@NotNull Consumer<MinecraftServer> listener) {
        NeoForge.EVENT_BUS.addListener((ServerStoppingEvent event) -> listener.accept(event.getServer()));
    }

    /**
     * Called when the server has stopped.
     */
    @Override
    public void onServerStopped(@NotNull Consumer<MinecraftServer> listener) {
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> listener.accept(event.getServer()));
    }

    /**
     * Called after each server tick completes.
     */
    @Override
    public void onEndServerTick(@NotNull Consumer<MinecraftServer> listener) {
        // The Post phase runs after the tick's work, matching the end-of-tick contract.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> listener.accept(event.getServer()));
    }

    /**
     * Player login callback.
     */
    @Override
    public void onPlayerJoin(@NotNull BiConsumer<ServerPlayer, MinecraftServer> listener) {
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            // Non-ServerPlayer entities are skipped. The server is reached through the player's
            // level as returned by FabricVersionCompat.level.
            if (event.getEntity() instanceof ServerPlayer player) listener.accept(player, FabricVersionCompat.level(player).getServer());
        });
    }

    /**
     * Player logout callback.
     */
    @Override
    public void onPlayerDisconnect(@NotNull BiConsumer<ServerPlayer, MinecraftServer> listener) {
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) listener.accept(player, FabricVersionCompat.level(player).getServer());
        });
    }

    /**
     * Server chat callback.
     */
    @Override
    public void onChatMessage(@NotNull BiConsumer<ServerPlayer, String> listener) {
        NeoForge.EVENT_BUS.addListener((ServerChatEvent event) -> {
            String raw = event.getRawText();
            // Falls back to the message component's plain string when the raw text is null or
            // empty; for example, raw "" yields the rendered message text instead.
            if (raw == null || raw.isEmpty()) raw = event.getMessage().getString();
            // Guarantees the listener never receives null; both sources missing yields an empty
            // string.
            listener.accept(event.getPlayer(), raw == null ? "" : raw);
        });
    }

    /**
     * Adds a command registration listener.
     */
    @Override
    public void onRegisterCommands(@NotNull Consumer<CommandDispatcher<CommandSourceStack>> listener) {
        // LOW priority runs this after default-priority command listeners, so commands registered
        // at default priority are already in the dispatcher.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, (RegisterCommandsEvent event) -> listener.accept(event.getDispatcher()));
    }

    /**
     * Block-break hooks are delegated so their NeoForge-specific priority and cancel handling
     * stays in one class.
     */
    @Override
    public void onBlockBreakBefore(@NotNull ModPlatform.BlockBreakBeforeListener listener) {
        NeoForgeBlockBreakHook.onBlockBreakBefore(listener);
    }

    @Override
    public void onBlockBreakAfter(@NotNull ModPlatform.BlockBreakListener listener) {
        NeoForgeBlockBreakHook.onBlockBreakAfter(listener);
    }

    @Override
    public void onBlockBreakCanceled(@NotNull ModPlatform.BlockBreakListener listener) {
        NeoForgeBlockBreakHook.onBlockBreakCanceled(listener);
    }

    @Override
    public void onAttackBlock(@NotNull ModPlatform.AttackBlockListener listener) {
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.LeftClickBlock event) -> {
            // Only the START action is forwarded; other left-click actions reach neither the
            // listener nor cancellation.
            if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) return;
            // The listener contract requires a non-null face, so a missing face becomes UP.
            Direction face = event.getFace() != null ? event.getFace() : Direction.UP;
            InteractionResult result = listener.onAttackBlock(event.getEntity(), event.getLevel(), event.getHand(), event.getPos(), face);
            // Any non-PASS result cancels. Unlike the use hooks, no cancellation result is set, so
            // the specific result value is discarded.
            if (result != InteractionResult.PASS) event.setCanceled(true);
        });
    }

    @Override
    public void onUseBlock(@NotNull ModPlatform.UseBlockListener listener) {
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickBlock event) -> {
            InteractionResult result = listener.onUseBlock(event.getEntity(), event.getLevel(), event.getHand(), event.getHitVec());
            // Setting the cancellation result makes the listener's own result the one reported for
            // the canceled interaction, not a default.
            if (result != InteractionResult.PASS) {
                event.setCanceled(true);
                event.setCancellationResult(result);
            }
        });
    }

    @Override
    public void onUseItem(@NotNull ModPlatform.UseItemListener listener) {
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickItem event) -> {
            InteractionResult result = listener.onUseItem(event.getEntity(), event.getLevel(), event.getHand());
            if (result != InteractionResult.PASS) {
                event.setCanceled(true);
                event.setCancellationResult(result);
            }
        });
    }

    @Override
    public void onAttackEntity(@NotNull ModPlatform.AttackEntityListener listener) {
        NeoForge.EVENT_BUS.addListener((AttackEntityEvent event) -> {
            // AttackEntityEvent supplies no hand or hit, so MAIN_HAND and null are passed; the
            // level is taken from the attacking entity.
            InteractionResult result = listener.onAttackEntity(event.getEntity(), event.getEntity().level(), InteractionHand.MAIN_HAND, event.getTarget(), null);
            if (result != InteractionResult.PASS) event.setCanceled(true);
        });
    }

    @Override
    public void onUseEntity(@NotNull ModPlatform.UseEntityListener listener) {
        // Class.forName probes for EntityInteractSpecific; when present, the same listener is
        // attached both to that event and to EntityInteract below.
        try {
            Class.forName("net.neoforged.neoforge.event.entity.player.PlayerInteractEvent$EntityInteractSpecific");
            registerSpecificEntityUse(listener);
        } catch (ClassNotFoundException ignored) {
            // EntityInteractSpecific is unavailable; only EntityInteract is registered.
        }
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteract event) -> {
            InteractionResult result = listener.onUseEntity(event.getEntity(), event.getLevel(), event.getHand(), event.getTarget(), null);
            if (result != InteractionResult.PASS) {
                event.setCanceled(true);
                event.setCancellationResult(result);
            }
        });
    }

    private void registerSpecificEntityUse(@NotNull ModPlatform.UseEntityListener listener) {
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteractSpecific event) -> {
            // The hit point is the target's position plus the event's local offset; for example,
            // target at (10, 64, 5) with local (0.2, 1.0, -0.1) gives (10.2, 65.0, 4.9).
            EntityHitResult hit = new EntityHitResult(event.getTarget(), event.getTarget().position().add(event.getLocalPos()));
            InteractionResult result = listener.onUseEntity(event.getEntity(), event.getLevel(), event.getHand(), event.getTarget(), hit);
            if (result != InteractionResult.PASS) {
                event.setCanceled(true);
                event.setCancellationResult(result);
            }
        });
    }

    /**
     * Registers a claim-created listener.
     */
    @Override
    public void onClaimCreated(@NotNull BiConsumer<ClaimSnapshot, @Nullable ServerPlayer> listener) {
        // Registered listeners are never removed and are called only from fireClaimCreated.
        claimCreatedListeners.add(listener);
    }

    /**
     * Registers a claim-modified listener.
     */
    @Override
    public void onClaimModified(@NotNull ModPlatform.ClaimModifiedListener listener) {
        claimModifiedListeners.add(listener);
    }

    /**
     * Registers a claim-deleted listener.
     */
    @Override
    public void onClaimDeleted(@NotNull BiConsumer<ClaimSnapshot, @Nullable ServerPlayer> listener) {
        claimDeletedListeners.add(listener);
    }

    /**
     * Fires a claim-created event.
     */
    @Override
    public void fireClaimCreated(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer player) {
        // Java listeners run first in registration order. An exception from one stops the loop and
        // the bus post after it.
        for (BiConsumer<ClaimSnapshot, @Nullable ServerPlayer> listener : claimCreatedListeners) {
            listener.accept(claim, player);
        }
        NeoForge.EVENT_BUS.post(new NeoForgeClaimEvents.ClaimCreatedEvent(claim, player));
    }

    /**
     * Fires a claim-modified event.
     */
    @Override
    public void fireClaimModified(@NotNull ClaimSnapshot previous, @NotNull ClaimSnapshot updated, @Nullable ServerPlayer player) {
        // Same ordering as claim creation: list listeners first, then the bus event with both
        // snapshots.
        for (ModPlatform.ClaimModifiedListener listener : claimModifiedListeners) {
            listener.onClaimModified(previous, updated, player);
        }
        NeoForge.EVENT_BUS.post(new NeoForgeClaimEvents.ClaimModifiedEvent(previous, updated, player));
    }

    /**
     * Fires a claim-deleted event.
     */
    @Override
    public void fireClaimDeleted(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer player) {
        // Deletion follows the same list-then-bus order, so list listeners see the deletion before
        // bus subscribers.
        for (BiConsumer<ClaimSnapshot, @Nullable ServerPlayer> listener : claimDeletedListeners) {
            listener.accept(claim, player);
        }
        NeoForge.EVENT_BUS.post(new NeoForgeClaimEvents.ClaimDeletedEvent(claim, player));
    }

    /**
     * Fires a claim-transfer event.
     */
    @Override
    public void fireClaimTransferred(@NotNull ClaimSnapshot claim, @Nullable UUID newOwner, @Nullable ServerPlayer player) {
        // Transfers have no Java listener list, so only bus subscribers are notified.
        NeoForge.EVENT_BUS.post(new NeoForgeClaimEvents.ClaimTransferredEvent(claim, newOwner, player));
    }

    /**
     * Fires a cancellable claim-expiration event.
     */
    @Override
    public boolean fireClaimExpiration(@NotNull ClaimSnapshot claim) {
        NeoForgeClaimEvents.ClaimExpirationEvent event = new NeoForgeClaimEvents.ClaimExpirationEvent(claim);
        NeoForge.EVENT_BUS.post(event);
        // Returns true when no bus listener canceled the event, and false when any listener did.
        return !event.isCanceled();
    }
}
