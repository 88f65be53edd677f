/*
 * Defines what a mod loader adapter must provide so the shared claim code can work without calling
 * loader APIs directly: loader metadata, registration of lifecycle, player, command and
 * interaction callbacks, and the raising of claim events. An adapter is stored through install
 * into the volatile Holder.active field, and the other static methods read that field. current
 * throws until install has run, while currentOrNull, currentLoaderName and the fire...IfInstalled
 * helpers all handle a missing adapter. The nested functional interfaces are the callback shapes
 * that the on... registration methods accept, and the fire... methods hand claim snapshots to the
 * installed adapter.
 */
package com.belrovo.neoforge.mc1_21_11;

import com.belrovo.claims.ClaimSnapshot;
import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loader abstraction. The installed implementation drives lifecycle and
 * event registration.
 */
public interface ModPlatform {

    /**
     * Interface fields are implicitly public static final, so every implementation and caller
     * shares this one identifier string.
     */
    String MOD_ID = "griefprevention3d";

    // ---- internal listener shapes -------------------------------------

    /** Block break notification. */
    @FunctionalInterface
    interface BlockBreakListener {
        /**
         * Used by both onBlockBreakAfter and onBlockBreakCanceled; it returns nothing, so it can
         * observe a break but cannot change its outcome. In the NeoForge hook, blockEntity comes
         * from Level.getBlockEntity at the broken position and is null where that position holds
         * none.
         */
        void onBlockBreak(@NotNull Level level,
                          @NotNull Player player,
                          @NotNull BlockPos pos,
                          @NotNull BlockState state,
                          @Nullable BlockEntity blockEntity);
    }

    /**
     * Before break — return {@code false} to cancel.
     */
    @FunctionalInterface
    interface BlockBreakBeforeListener {
        /**
         * In the NeoForge hook a false result cancels the BreakEvent, while true leaves the event
         * untouched for other listeners.
         */
        boolean allowBlockBreak(@NotNull Level level,
                                @NotNull Player player,
                                @NotNull BlockPos pos,
                                @NotNull BlockState state,
                                @Nullable BlockEntity blockEntity);
    }

    /** Player attacks a block. */
    @FunctionalInterface
    interface AttackBlockListener {
        /**
         * Receives the position and the clicked face as separate arguments, and hands its decision
         * back to the adapter as an InteractionResult.
         */
        @NotNull
        InteractionResult onAttackBlock(@NotNull Player player,
                                        @NotNull Level level,
                                        @NotNull InteractionHand hand,
                                        @NotNull BlockPos pos,
                                        @NotNull Direction face);
    }

    /** Player right-clicks a block. */
    @FunctionalInterface
    interface UseBlockListener {
        /**
         * The hit result packs the clicked position and face into one object, unlike the attack
         * listener, which takes them separately.
         */
        @NotNull
        InteractionResult onUseBlock(@NotNull Player player,
                                     @NotNull Level level,
                                     @NotNull InteractionHand hand,
                                     @NotNull BlockHitResult hit);
    }

    /** Player uses an item. */
    @FunctionalInterface
    interface UseItemListener {
        /**
         * Gets no position or target, only the player, level and hand, so it cannot tell what the
         * item is aimed at.
         */
        @NotNull
        InteractionResult onUseItem(@NotNull Player player,
                                    @NotNull Level level,
                                    @NotNull InteractionHand hand);
    }

    /**
     * Player attacks an entity; hit is nullable, so a listener must work from the entity alone
     * when no hit detail is passed.
     */
    @FunctionalInterface
    interface AttackEntityListener {
        @NotNull
        InteractionResult onAttackEntity(@NotNull Player player,
                                         @NotNull Level level,
                                         @NotNull InteractionHand hand,
                                         @NotNull Entity entity,
                                         @Nullable EntityHitResult hit);
    }

    /**
     * Player interacts with an entity; it has the same parameter shape as AttackEntityListener,
     * including the nullable hit.
     */
    @FunctionalInterface
    interface UseEntityListener {
        @NotNull
        InteractionResult onUseEntity(@NotNull Player player,
                                      @NotNull Level level,
                                      @NotNull InteractionHand hand,
                                      @NotNull Entity entity,
                                      @Nullable EntityHitResult hit);
    }

    /**
     * Fired whenever a claim changes. Carries both the previous snapshot and
     * the updated snapshot.
     */
    @FunctionalInterface
    interface ClaimModifiedListener {
        /**
         * player is nullable, so a listener has to handle claim changes that arrive without a
         * ServerPlayer.
         */
        void onClaimModified(@NotNull ClaimSnapshot previous,
                             @NotNull ClaimSnapshot updated,
                             @Nullable ServerPlayer player);
    }

    // ---- loader metadata ----------------------------------------------

    @NotNull String loaderName();
    @NotNull Path gameDir();
    @NotNull Path configDir();
    boolean isModLoaded(@NotNull String modId);
    /**
     * Nullable, so callers must handle the case where the adapter cannot report a game version.
     */
    @Nullable String minecraftVersion();
    /**
     * Exposes the version check as a single flag for code that takes different paths on older game
     * versions.
     */
    boolean isBefore1_21_11();

    /**
     * Map an intermediary method reference to the method name used at runtime.
     */
    @NotNull String mapIntermediaryMethod(@NotNull String owner,
                                          @NotNull String intermediaryName,
                                          @NotNull String intermediaryDescriptor,
                                          @NotNull String mojmapName);

    // ---- lifecycle hooks ----------------------------------------------

    void onServerStarted(@NotNull Consumer<MinecraftServer> listener);
    void onServerStopping(@NotNull Consumer<MinecraftServer> listener);
    void onServerStopped(@NotNull Consumer<MinecraftServer> listener);
    /**
     * Each lifecycle registration takes a listener that receives the running server; the adapter
     * decides when and how often it is called.
     */
    void onEndServerTick(@NotNull Consumer<MinecraftServer> listener);

    // ---- player lifecycle -------------------------------------------

    void onPlayerJoin(@NotNull BiConsumer<ServerPlayer, MinecraftServer> listener);
    void onPlayerDisconnect(@NotNull BiConsumer<ServerPlayer, MinecraftServer> listener);
    /**
     * Receives the sender together with the message as a plain String.
     */
    void onChatMessage(@NotNull BiConsumer<ServerPlayer, String> listener);

    // ---- command registration -----------------------------------------

    /**
     * Hook command tree registration.
     */
    void onRegisterCommands(@NotNull Consumer<CommandDispatcher<CommandSourceStack>> listener);

    // ---- interaction events ------------------------------------------

    void onBlockBreakBefore(@NotNull BlockBreakBeforeListener listener);
    /**
     * The after and canceled registrations share the BlockBreakListener shape. The NeoForge hook
     * runs both at lowest priority, and runs the canceled one only for events that are already
     * canceled.
     */
    void onBlockBreakAfter(@NotNull BlockBreakListener listener);
    void onBlockBreakCanceled(@NotNull BlockBreakListener listener);
    void onAttackBlock(@NotNull AttackBlockListener listener);
    void onUseBlock(@NotNull UseBlockListener listener);
    void onUseItem(@NotNull UseItemListener listener);
    void onAttackEntity(@NotNull AttackEntityListener listener);
    void onUseEntity(@NotNull UseEntityListener listener);

    // ---- claim lifecycle + API event bus ------------------------------

    /** Fired after a claim has been created. */
    void onClaimCreated(@NotNull BiConsumer<ClaimSnapshot, @Nullable ServerPlayer> listener);

    /** Fired after a claim has been modified. */
    void onClaimModified(@NotNull ClaimModifiedListener listener);

    /** Fired after a claim has been deleted. */
    void onClaimDeleted(@NotNull BiConsumer<ClaimSnapshot, @Nullable ServerPlayer> listener);

    /**
     * Dispatch a "claim created" notification through the loader's event system.
     */
    void fireClaimCreated(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer player);

    /**
     * Counterpart of the onClaimModified registration, taking the same previous and updated
     * snapshot pair.
     */
    void fireClaimModified(@NotNull ClaimSnapshot previous, @NotNull ClaimSnapshot updated, @Nullable ServerPlayer player);

    void fireClaimDeleted(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer player);

    /**
     * newOwner is nullable, so a transfer can be fired with no new owner id.
     */
    void fireClaimTransferred(@NotNull ClaimSnapshot claim, @Nullable UUID newOwner, @Nullable ServerPlayer player);

    /**
     * The only fire method that returns a result; fireClaimExpirationIfInstalled passes it back
     * unchanged to its caller.
     */
    boolean fireClaimExpiration(@NotNull ClaimSnapshot claim);

    // ---- installer -----------------------------------------------------

    static void install(@NotNull ModPlatform platform) {
        // Replaces any platform installed earlier without a check. Because the field is volatile,
        // threads that read it after this write see the new value.
        Holder.active = platform;
    }

    /**
     * Throws IllegalStateException while nothing is installed, so install must run before any
     * caller reaches this method.
     */
    static @NotNull ModPlatform current() {
        ModPlatform platform = Holder.active;
        if (platform == null) {
            throw new IllegalStateException("GriefPrevention3D ModPlatform has not been installed.");
        }
        return platform;
    }

    static @Nullable ModPlatform currentOrNull() {
        return Holder.active;
    }

    /**
     * Returns "Fabric" when nothing is installed instead of failing, so it can be called before
     * install.
     */
    static @NotNull String currentLoaderName() {
        ModPlatform platform = Holder.active;
        return platform == null ? "Fabric" : platform.loaderName();
    }

    /**
     * Holds the installed platform.
     */
    final class Holder {
        /**
         * Starts as null and is written only by install. It is volatile so that a write made on
         * one thread is visible to reads on other threads.
         */
        private static volatile @Nullable ModPlatform active;
        private Holder() {}
    }

    /**
     * Fire claim events on the installed platform, if one is present.
     */
    static void fireClaimCreatedIfInstalled(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer player) {
        // The field is read once into a local, so the null check and the call use the same
        // platform even if install runs at the same time. With no platform installed, the event is
        // dropped.
        ModPlatform platform = Holder.active;
        if (platform != null) platform.fireClaimCreated(claim, player);
    }

    static void fireClaimModifiedIfInstalled(@NotNull ClaimSnapshot previous, @NotNull ClaimSnapshot updated, @Nullable ServerPlayer player) {
        ModPlatform platform = Holder.active;
        if (platform != null) platform.fireClaimModified(previous, updated, player);
    }

    static void fireClaimDeletedIfInstalled(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer player) {
        ModPlatform platform = Holder.active;
        if (platform != null) platform.fireClaimDeleted(claim, player);
    }

    /**
     * Follows the same read-once, skip-if-absent pattern as the other fire helpers; newOwner is
     * passed through unchanged, including null.
     */
    static void fireClaimTransferredIfInstalled(@NotNull ClaimSnapshot claim, @Nullable UUID newOwner, @Nullable ServerPlayer player) {
        ModPlatform platform = Holder.active;
        if (platform != null) platform.fireClaimTransferred(claim, newOwner, player);
    }

    static boolean fireClaimExpirationIfInstalled(@NotNull ClaimSnapshot claim) {
        ModPlatform platform = Holder.active;
        // With no platform installed this returns true; otherwise it returns the platform's
        // answer. Callers therefore see a missing platform the same as a platform that answers
        // true.
        return platform == null || platform.fireClaimExpiration(claim);
    }
}
