/*
 * Adapts the loader-neutral ModPlatform contract to NeoForge. Lifecycle, player, chat, command and
 * interaction hooks each wrap the caller's listener in a lambda registered on NeoForge.EVENT_BUS,
 * and those lambdas turn event fields into the listener's arguments. In the interaction hooks, any
 * result other than PASS cancels the event. Block-break hooks go to NeoForgeBlockBreakHook
 * instead. Claim notifications first run local listeners held in copy-on-write lists, then post a
 * matching NeoForgeClaimEvents event on the bus. Every on* call adds a new bus listener, so
 * registering the same listener twice delivers each event twice.
 */
package com.belrovo.neoforge.mc1_21_10;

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

final class NeoForgeModPlatform implements ModPlatform
{
    /**
     * Copy-on-write lists let a fire* loop iterate over a snapshot while another thread, or a
     * listener itself, registers more listeners, with no ConcurrentModificationException.
     */
    private final List<BiConsumer<ClaimSnapshot, @Nullable ServerPlayer>> claimCreatedListeners = new CopyOnWriteArrayList<>();
    private final List<ClaimModifiedListener> claimModifiedListeners = new CopyOnWriteArrayList<>();
    private final List<BiConsumer<ClaimSnapshot, @Nullable ServerPlayer>> claimDeletedListeners = new CopyOnWriteArrayList<>();

    @Override
    public @NotNull String loaderName()
    {
        return "NeoForge";
    }

    @Override
    public @NotNull Path gameDir()
    {
        return FMLPaths.GAMEDIR.get();
    }

    @Override
    public @NotNull Path configDir()
    {
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public boolean isModLoaded(@NotNull String modId)
    {
        ModList modList = ModList.get();
        // A null ModList is reported as "not loaded" instead of throwing.
        return modList != null && modList.isLoaded(modId);
    }

    @Override
    public @Nullable String minecraftVersion()
    {
        return NeoForgeRuntime.minecraftVersion();
    }

    @Override
    public boolean isBefore1_21_11()
    {
        return NeoForgeRuntime.isBefore("1.21.11");
    }

    @Override
    public @NotNull String mapIntermediaryMethod(@NotNull String intermediaryOwner,
                                                 @NotNull String intermediaryMethod,
                                                 @NotNull String descriptor,
                                                 @NotNull String mojangFallback)
    {
        // The three intermediary arguments are ignored, and the supplied Mojang-named fallback is
        // always returned unchanged.
        return mojangFallback;
    }

    @Override
    public void onServerStarted(@NotNull Consumer<MinecraftServer> listener)
    {
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent event) -> listener.accept(event.getServer()));
    }

    @Override
    public void onServerStopping(@NotNull Consumer<MinecraftServer> listener)
    {
        NeoForge.EVENT_BUS.addListener((ServerStoppingEvent event) -> listener.accept(event.getServer()));
    }

    @Override
    public void onServerStopped(@NotNull Consumer<MinecraftServer> listener)
    {
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> listener.accept(event.getServer()));
    }

    @Override
    public void onEndServerTick(@NotNull Consumer<MinecraftServer> listener)
    {
        // ServerTickEvent.Post is the post-tick phase, so the listener runs after the server has
        // processed the tick.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> listener.accept(event.getServer()));
    }

    @Override
    public void onPlayerJoin(@NotNull BiConsumer<ServerPlayer, MinecraftServer> listener)
    {
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            Player entity = event.getEntity();
            // Only ServerPlayer instances reach the listener. The server comes from the player's
            // level via FabricVersionCompat, because the login event does not carry it directly.
            if (entity instanceof ServerPlayer player)
                listener.accept(player, FabricVersionCompat.level(player).getServer());
        });
    }

    @Override
    public void onPlayerDisconnect(@NotNull BiConsumer<ServerPlayer, MinecraftServer> listener)
    {
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            Player entity = event.getEntity();
            if (entity instanceof ServerPlayer player)
                listener.accept(player, FabricVersionCompat.level(player).getServer());
        });
    }

    @Override
    public void onChatMessage(@NotNull BiConsumer<ServerPlayer, String> listener)
    {
        NeoForge.EVENT_BUS.addListener((ServerChatEvent event) -> {
            String raw = event.getRawText();
            if (raw == null || raw.isEmpty())
                raw = event.getMessage().getString();
            listener.accept(event.getPlayer(), raw == null ? "" : raw);
        });
    }

    @Override
    public void onRegisterCommands(@NotNull Consumer<CommandDispatcher<CommandSourceStack>> listener)
    {
        // LOW priority makes this run after NORMAL-priority RegisterCommandsEvent listeners, so
        // their commands are already in the dispatcher.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, (RegisterCommandsEvent event) -> listener.accept(event.getDispatcher()));
    }

    @Override
    public void onBlockBreakBefore(@NotNull BlockBreakBeforeListener listener)
    {
        NeoForgeBlockBreakHook.onBlockBreakBefore(listener);
    }

    @Override
    public void onBlockBreakAfter(@NotNull BlockBreakListener listener)
    {
        NeoForgeBlockBreakHook.onBlockBreakAfter(listener);
    }

    @Override
    public void onBlockBreakCanceled(@NotNull BlockBreakListener listener)
    {
        NeoForgeBlockBreakHook.onBlockBreakCanceled(listener);
    }

    @Override
    public void onAttackBlock(@NotNull AttackBlockListener listener)
    {
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.LeftClickBlock event) -> {
            // Only the START action consults the listener. Every other left-click action returns
            // here and is never cancelled.
            if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START)
                return;

            // The event's face can be null, in which case UP is substituted so the listener always
            // gets a direction.
            Direction side = event.getFace() != null ? event.getFace() : Direction.UP;
            InteractionResult result = listener.onAttackBlock(event.getEntity(), event.getLevel(), event.getHand(), event.getPos(), side);
            // Any non-PASS result cancels the attack. Unlike the right-click hooks, no
            // cancellation result is set here.
            if (result != InteractionResult.PASS)
                event.setCanceled(true);
        });
    }

    @Override
    public void onUseBlock(@NotNull UseBlockListener listener)
    {
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickBlock event) -> {
            InteractionResult result = listener.onUseBlock(event.getEntity(), event.getLevel(), event.getHand(), event.getHitVec());
            if (result != InteractionResult.PASS) {
                event.setCanceled(true);
                // Setting the cancellation result makes the cancelled interaction report the
                // listener's result rather than the event's default.
                event.setCancellationResult(result);
            }
        });
    }

    @Override
    public void onUseItem(@NotNull UseItemListener listener)
    {
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickItem event) -> {
            InteractionResult result = listener.onUseItem(event.getEntity(), event.getLevel(), event.getHand());
            if (result != InteractionResult.PASS) {
                event.setCanceled(true);
                event.setCancellationResult(result);
            }
        });
    }

    @Override
    public void onAttackEntity(@NotNull AttackEntityListener listener)
    {
        NeoForge.EVENT_BUS.addListener((AttackEntityEvent event) -> {
            // AttackEntityEvent carries no hand, level or hit point. The code therefore passes
            // MAIN_HAND and a null hit, and takes the level from the attacking player.
            InteractionResult result = listener.onAttackEntity(event.getEntity(), event.getEntity().level(), InteractionHand.MAIN_HAND, event.getTarget(), null);
            if (result != InteractionResult.PASS)
                event.setCanceled(true);
        });
    }

    @Override
    @SuppressWarnings("removal")
    public void onUseEntity(@NotNull UseEntityListener listener)
    {
        // The probe only registers the EntityInteractSpecific handler when that nested class
        // exists at runtime. Keeping that event type inside registerSpecificEntityUse means it is
        // only reached after the probe succeeds.
        try {
            Class.forName("net.neoforged.neoforge.event.entity.player.PlayerInteractEvent$EntityInteractSpecific");
            registerSpecificEntityUse(listener);
        } catch (ClassNotFoundException ignored) {
            // EntityInteractSpecific is unavailable; only EntityInteract is handled.
        }

        // This handler is registered whether or not the probe succeeded. When both events exist,
        // one right-click can call the listener twice: once with a hit result and once with null.
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteract event) -> {
            InteractionResult result = listener.onUseEntity(event.getEntity(), event.getLevel(), event.getHand(), event.getTarget(), null);
            if (result != InteractionResult.PASS) {
                event.setCanceled(true);
                event.setCancellationResult(result);
            }
        });
    }

    private void registerSpecificEntityUse(@NotNull UseEntityListener listener)
    {
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteractSpecific event) -> {
            // getLocalPos is relative to the target's position, so adding the two gives the
            // world-space hit point. For example, a target at (10, 64, 5) with local (0.3, 1.2,
            // -0.1) gives (10.3, 65.2, 4.9).
            var hitResult = new EntityHitResult(event.getTarget(), event.getTarget().position().add(event.getLocalPos()));
            InteractionResult result = listener.onUseEntity(event.getEntity(), event.getLevel(), event.getHand(), event.getTarget(), hitResult);
            if (result != InteractionResult.PASS) {
                event.setCanceled(true);
                event.setCancellationResult(result);
            }
        });
    }

    @Override
    public void onClaimCreated(@NotNull BiConsumer<ClaimSnapshot, @Nullable ServerPlayer> listener)
    {
        // This only stores the listener; it is called from fireClaimCreated, not through the event
        // bus.
        claimCreatedListeners.add(listener);
    }

    @Override
    public void onClaimModified(@NotNull ClaimModifiedListener listener)
    {
        claimModifiedListeners.add(listener);
    }

    @Override
    public void onClaimDeleted(@NotNull BiConsumer<ClaimSnapshot, @Nullable ServerPlayer> listener)
    {
        claimDeletedListeners.add(listener);
    }

    @Override
    public void fireClaimCreated(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer actor)
    {
        // Local listeners run synchronously in registration order before the bus post. An
        // exception from one stops the loop, and the bus event is then not posted.
        for (BiConsumer<ClaimSnapshot, @Nullable ServerPlayer> listener : claimCreatedListeners)
            listener.accept(claim, actor);
        NeoForge.EVENT_BUS.post(new NeoForgeClaimEvents.ClaimCreatedEvent(claim, actor));
    }

    @Override
    public void fireClaimModified(@NotNull ClaimSnapshot previous, @NotNull ClaimSnapshot updated, @Nullable ServerPlayer actor)
    {
        for (ClaimModifiedListener listener : claimModifiedListeners)
            listener.onClaimModified(previous, updated, actor);
        NeoForge.EVENT_BUS.post(new NeoForgeClaimEvents.ClaimModifiedEvent(previous, updated, actor));
    }

    @Override
    public void fireClaimDeleted(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer actor)
    {
        for (BiConsumer<ClaimSnapshot, @Nullable ServerPlayer> listener : claimDeletedListeners)
            listener.accept(claim, actor);
        NeoForge.EVENT_BUS.post(new NeoForgeClaimEvents.ClaimDeletedEvent(claim, actor));
    }

    @Override
    public void fireClaimTransferred(@NotNull ClaimSnapshot claim, @Nullable UUID newOwnerId, @Nullable ServerPlayer actor)
    {
        // Transfers have no local listener list; only the bus event is posted, and newOwnerId may
        // be null.
        NeoForge.EVENT_BUS.post(new NeoForgeClaimEvents.ClaimTransferredEvent(claim, newOwnerId, actor));
    }

    @Override
    public boolean fireClaimExpiration(@NotNull ClaimSnapshot claim)
    {
        NeoForgeClaimEvents.ClaimExpirationEvent event = new NeoForgeClaimEvents.ClaimExpirationEvent(claim);
        NeoForge.EVENT_BUS.post(event);
        // Returns true unless some bus subscriber cancelled the expiration event.
        return !event.isCanceled();
    }
}
