/*
 * Adapts the mod's platform interface to NeoForge. Each on* registration wraps the caller's
 * listener in a lambda subscribed on NeoForge.EVENT_BUS, which turns the event's fields into the
 * listener's arguments. For interaction events, any result other than PASS cancels the event.
 * Block-break registrations are handed on to NeoForgeBlockBreakHook. Claim create, modify and
 * delete listeners are kept in local lists: fire* calls them in registration order and then posts
 * a matching bus event. Transfer and expiration go only to the bus.
 */
package com.belrovo.neoforge.mc1_21_11;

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
import net.minecraft.world.entity.player.Player;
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
 * NeoForge platform integration using NeoForge's event bus.
 */
final class NeoForgeModPlatform implements ModPlatform {

    /**
     * Copy-on-write lets a listener be added while a fire* loop is iterating; the loop keeps using
     * the snapshot taken when it started and never throws ConcurrentModificationException.
     */
    private final List<BiConsumer<ClaimSnapshot, @Nullable ServerPlayer>> claimCreatedListeners = new CopyOnWriteArrayList<>();
    private final List<ClaimModifiedListener> claimModifiedListeners = new CopyOnWriteArrayList<>();
    private final List<BiConsumer<ClaimSnapshot, @Nullable ServerPlayer>> claimDeletedListeners = new CopyOnWriteArrayList<>();

    @Override
    public @NotNull String loaderName() {
        return "NeoForge";
    }

    @Override
    public @NotNull Path gameDir() {
        return FMLPaths.GAMEDIR.get();
    }

    @Override
    public @NotNull Path configDir() {
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public boolean isModLoaded(@NotNull String modId) {
        // A null ModList is treated as "not loaded" rather than dereferenced, so the result is
        // simply false.
        ModList modList = ModList.get();
        return modList != null && modList.isLoaded(modId);
    }

    @Override
    public @Nullable String minecraftVersion() {
        return NeoForgeRuntime.minecraftVersion();
    }

    @Override
    public boolean isBefore1_21_11() {
        // The version comparison is done by NeoForgeRuntime; this method only fixes the threshold
        // string.
        return NeoForgeRuntime.isBefore("1.21.11");
    }

    @Override
    public @NotNull String mapIntermediaryMethod(
            @NotNull String intermediaryOwner,
            @NotNull String intermediaryMethod,
            @NotNull String descriptor,
            @NotNull String mojangFallback) {
        // No intermediary mapping on NeoForge; the Mojang-mapped name is used as-is.
        return mojangFallback;
    }

    @Override
    public void onServerStarted(@NotNull Consumer<MinecraftServer> listener) {
        // Each call adds a new bus subscription, and no handle is kept, so it can't be removed.
        // Registering the same consumer twice makes it run twice per event.
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent event) -> listener.accept(event.getServer()));
    }

    @Override
    public void onServerStopping(@NotNull Consumer<MinecraftServer> listener) {
        NeoForge.EVENT_BUS.addListener((ServerStoppingEvent event) -> listener.accept(event.getServer()));
    }

    @Override
    public void onServerStopped(@NotNull Consumer<MinecraftServer> listener) {
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> listener.accept(event.getServer()));
    }

    @Override
    public void onEndServerTick(@NotNull Consumer<MinecraftServer> listener) {
        // The Post phase is used, so the listener sees the tick after the server's own work for
        // it.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> listener.accept(event.getServer()));
    }

    @Override
    public void onPlayerJoin(@NotNull BiConsumer<ServerPlayer, MinecraftServer> listener) {
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            Player entity = event.getEntity();
            // Only ServerPlayer entities are forwarded; any other Player is skipped without
            // calling the listener.
            if (entity instanceof ServerPlayer player) {
                listener.accept(player, FabricVersionCompat.level(player).getServer());
            }
        });
    }

    @Override
    public void onPlayerDisconnect(@NotNull BiConsumer<ServerPlayer, MinecraftServer> listener) {
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            Player entity = event.getEntity();
            if (entity instanceof ServerPlayer player) {
                listener.accept(player, FabricVersionCompat.level(player).getServer());
            }
        });
    }

    @Override
    public void onChatMessage(@NotNull BiConsumer<ServerPlayer, String> listener) {
        // Prefer the raw text; fall back to the rendered message when it is missing.
        NeoForge.EVENT_BUS.addListener((ServerChatEvent event) -> {
            String raw = event.getRawText();
            if (raw == null || raw.isEmpty()) {
                raw = event.getMessage().getString();
            }
            // The listener always gets a non-null string: raw text if present, else the rendered
            // message, else "".
            listener.accept(event.getPlayer(), raw == null ? "" : raw);
        });
    }

    @Override
    public void onRegisterCommands(@NotNull Consumer<CommandDispatcher<CommandSourceStack>> listener) {
        // LOW priority, so this runs after listeners registered at higher priorities.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, (RegisterCommandsEvent event) -> listener.accept(event.getDispatcher()));
    }

    @Override
    public void onBlockBreakBefore(@NotNull BlockBreakBeforeListener listener) {
        NeoForgeBlockBreakHook.onBlockBreakBefore(listener);
    }

    @Override
    public void onBlockBreakAfter(@NotNull BlockBreakListener listener) {
        NeoForgeBlockBreakHook.onBlockBreakAfter(listener);
    }

    @Override
    public void onBlockBreakCanceled(@NotNull BlockBreakListener listener) {
        NeoForgeBlockBreakHook.onBlockBreakCanceled(listener);
    }

    @Override
    public void onAttackBlock(@NotNull AttackBlockListener listener) {
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.LeftClickBlock event) -> {
            // Only forward the swing-start phase.
            if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) {
                return;
            }
            // A missing face falls back to UP, so the listener never receives a null direction.
            Direction face = event.getFace() != null ? event.getFace() : Direction.UP;
            InteractionResult result = listener.onAttackBlock(
                    event.getEntity(), event.getLevel(), event.getHand(), event.getPos(), face);
            // No cancellation result is set for this event, so the listener's specific non-PASS
            // value only decides cancel versus pass.
            if (result != InteractionResult.PASS) {
                event.setCanceled(true);
            }
        });
    }

    @Override
    public void onUseBlock(@NotNull UseBlockListener listener) {
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickBlock event) -> {
            InteractionResult result = listener.onUseBlock(
                    event.getEntity(), event.getLevel(), event.getHand(), event.getHitVec());
            if (result != InteractionResult.PASS) {
                event.setCanceled(true);
                // The cancellation result is what the interaction reports in place of normal
                // handling, so the listener's exact value (for example SUCCESS or FAIL) matters
                // here.
                event.setCancellationResult(result);
            }
        });
    }

    @Override
    public void onUseItem(@NotNull UseItemListener listener) {
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickItem event) -> {
            InteractionResult result = listener.onUseItem(event.getEntity(), event.getLevel(), event.getHand());
            if (result != InteractionResult.PASS) {
                event.setCanceled(true);
                event.setCancellationResult(result);
            }
        });
    }

    @Override
    public void onAttackEntity(@NotNull AttackEntityListener listener) {
        NeoForge.EVENT_BUS.addListener((AttackEntityEvent event) -> {
            // AttackEntityEvent carries no hand, so MAIN_HAND is passed. The hit result is null,
            // and the level is taken from the attacker.
            InteractionResult result = listener.onAttackEntity(
                    event.getEntity(), event.getEntity().level(), InteractionHand.MAIN_HAND, event.getTarget(), null);
            if (result != InteractionResult.PASS) {
                event.setCanceled(true);
            }
        });
    }

    @Override
    public void onUseEntity(@NotNull UseEntityListener listener) {
        // Register the entity-specific variant when it is available, then the generic variant.
        try {
            // Class.forName only probes for the class. The subscription that names it lives in
            // registerSpecificEntityUse, which is reached only when the probe succeeds.
            Class.forName("net.neoforged.neoforge.event.entity.player.PlayerInteractEvent$EntityInteractSpecific");
            registerSpecificEntityUse(listener);
        } catch (ClassNotFoundException ignored) {
            // Fall through to the generic-only path.
        }
        // The generic subscription is added in either case, so the listener is attached to both
        // events when the specific one exists. Only the specific one supplies a hit result.
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteract event) -> {
            InteractionResult result = listener.onUseEntity(
                    event.getEntity(), event.getLevel(), event.getHand(), event.getTarget(), null);
            if (result != InteractionResult.PASS) {
                event.setCanceled(true);
                event.setCancellationResult(result);
            }
        });
    }

    private void registerSpecificEntityUse(@NotNull UseEntityListener listener) {
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteractSpecific event) -> {
            // EntityInteractSpecific exposes a local hit position rather than an EntityHitResult,
            // so build one from the target's position plus the local offset.
            EntityHitResult hit = new EntityHitResult(event.getTarget(),
                    event.getTarget().position().add(event.getLocalPos()));
            InteractionResult result = listener.onUseEntity(
                    event.getEntity(), event.getLevel(), event.getHand(), event.getTarget(), hit);
            if (result != InteractionResult.PASS) {
                event.setCanceled(true);
                event.setCancellationResult(result);
            }
        });
    }

    @Override
    public void onClaimCreated(@NotNull BiConsumer<ClaimSnapshot, @Nullable ServerPlayer> listener) {
        claimCreatedListeners.add(listener);
    }

    @Override
    public void onClaimModified(@NotNull ClaimModifiedListener listener) {
        claimModifiedListeners.add(listener);
    }

    @Override
    public void onClaimDeleted(@NotNull BiConsumer<ClaimSnapshot, @Nullable ServerPlayer> listener) {
        claimDeletedListeners.add(listener);
    }

    @Override
    public void fireClaimCreated(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer actor) {
        // Listeners run synchronously on the calling thread. An exception from one stops the
        // remaining listeners and the bus post.
        for (BiConsumer<ClaimSnapshot, @Nullable ServerPlayer> listener : claimCreatedListeners) {
            listener.accept(claim, actor);
        }
        NeoForge.EVENT_BUS.post(new NeoForgeClaimEvents.ClaimCreatedEvent(claim, actor));
    }

    @Override
    public void fireClaimModified(@NotNull ClaimSnapshot previous, @NotNull ClaimSnapshot updated,
                                  @Nullable ServerPlayer actor) {
        for (ClaimModifiedListener listener : claimModifiedListeners) {
            listener.onClaimModified(previous, updated, actor);
        }
        NeoForge.EVENT_BUS.post(new NeoForgeClaimEvents.ClaimModifiedEvent(previous, updated, actor));
    }

    @Override
    public void fireClaimDeleted(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer actor) {
        for (BiConsumer<ClaimSnapshot, @Nullable ServerPlayer> listener : claimDeletedListeners) {
            listener.accept(claim, actor);
        }
        NeoForge.EVENT_BUS.post(new NeoForgeClaimEvents.ClaimDeletedEvent(claim, actor));
    }

    @Override
    public void fireClaimTransferred(@NotNull ClaimSnapshot claim, @Nullable UUID newOwnerId,
                                     @Nullable ServerPlayer actor) {
        // Transfers have no local listener list; only bus subscribers see them.
        NeoForge.EVENT_BUS.post(new NeoForgeClaimEvents.ClaimTransferredEvent(claim, newOwnerId, actor));
    }

    @Override
    public boolean fireClaimExpiration(@NotNull ClaimSnapshot claim) {
        NeoForgeClaimEvents.ClaimExpirationEvent event = new NeoForgeClaimEvents.ClaimExpirationEvent(claim);
        NeoForge.EVENT_BUS.post(event);
        // Returns true when no bus listener canceled the event, meaning expiration may go ahead; a
        // single cancel returns false.
        return !event.isCanceled();
    }
}
