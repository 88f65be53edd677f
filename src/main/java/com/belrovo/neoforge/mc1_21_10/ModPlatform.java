/*
 * Defines the loader-neutral contract the mod uses for paths, version queries, server and player
 * hooks, block and entity interaction listeners, and claim events, plus a static slot holding the
 * active implementation. A platform calls install, after which current, currentOrNull,
 * currentLoaderName and the IfInstalled helpers all read that same shared Holder field.
 * Registration methods take plain callbacks or the nested functional listener types, while the
 * fire methods push claim changes to the implementation. Code that may run before install should
 * use currentOrNull or the IfInstalled helpers, since current throws until a platform is set.
 */
package com.belrovo.neoforge.mc1_21_10;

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
 * Platform facade for loader-specific hooks and claim events.
 */
public interface ModPlatform {
    /**
     * Interface field, so it is implicitly public static final and readable by implementations and
     * callers without an instance.
     */
    String MOD_ID = "griefprevention3d";

    /**
     * A false return vetoes the break; NeoForgeBlockBreakHook turns that into a canceled
     * BreakEvent. blockEntity is null when the position holds none.
     */
    @FunctionalInterface
    interface BlockBreakBeforeListener {
        boolean allowBlockBreak(@NotNull Level level, @NotNull Player player, @NotNull BlockPos pos,
                                @NotNull BlockState state, @Nullable BlockEntity blockEntity);
    }

    /**
     * Used by both the after-break and canceled-break registrations, so a listener cannot tell
     * from its arguments which case called it; register it separately to tell them apart.
     */
    @FunctionalInterface
    interface BlockBreakListener {
        void onBlockBreak(@NotNull Level level, @NotNull Player player, @NotNull BlockPos pos,
                          @NotNull BlockState state, @Nullable BlockEntity blockEntity);
    }

    @FunctionalInterface
    interface AttackBlockListener {
        @NotNull InteractionResult onAttackBlock(@NotNull Player player, @NotNull Level level,
                                                 @NotNull InteractionHand hand, @NotNull BlockPos pos,
                                                 @NotNull Direction direction);
    }

    @FunctionalInterface
    interface UseBlockListener {
        @NotNull InteractionResult onUseBlock(@NotNull Player player, @NotNull Level level,
                                              @NotNull InteractionHand hand, @NotNull BlockHitResult hitResult);
    }

    @FunctionalInterface
    interface UseItemListener {
        @NotNull InteractionResult onUseItem(@NotNull Player player, @NotNull Level level, @NotNull InteractionHand hand);
    }

    /**
     * hit may be null, so implementations must not assume a hit position is available.
     */
    @FunctionalInterface
    interface AttackEntityListener {
        @NotNull InteractionResult onAttackEntity(@NotNull Player attacker, @NotNull Level level,
                                                  @NotNull InteractionHand hand, @NotNull Entity target,
                                                  @Nullable EntityHitResult hit);
    }

    @FunctionalInterface
    interface UseEntityListener {
        @NotNull InteractionResult onUseEntity(@NotNull Player player, @NotNull Level level,
                                               @NotNull InteractionHand hand, @NotNull Entity target,
                                               @Nullable EntityHitResult hit);
    }

    /**
     * A dedicated interface because the callback takes three arguments, which none of the
     * java.util.function types accept.
     */
    @FunctionalInterface
    interface ClaimModifiedListener {
        void onClaimModified(@NotNull ClaimSnapshot previous, @NotNull ClaimSnapshot updated, @Nullable ServerPlayer player);
    }

    // --- Lifecycle / context ---

    final class Holder {
        /**
         * Interface fields are implicitly final, so the mutable slot lives in this nested class;
         * volatile makes an install on one thread visible to readers on others. It stays null
         * until install is first called.
         */
        private static volatile @Nullable ModPlatform active;

        private Holder() {
        }
    }

    @NotNull String loaderName();
    @NotNull Path gameDir();
    @NotNull Path configDir();
    boolean isModLoaded(@NotNull String modId);
    @Nullable String minecraftVersion();
    boolean isBefore1_21_11();
    @NotNull String mapIntermediaryMethod(@NotNull String className, @NotNull String methodName,
                                          @NotNull String descriptor, @NotNull String fallbackName);

    // --- Lifecycle events ---

    void onServerStarted(@NotNull Consumer<MinecraftServer> callback);
    void onServerStopping(@NotNull Consumer<MinecraftServer> callback);
    void onServerStopped(@NotNull Consumer<MinecraftServer> callback);
    void onEndServerTick(@NotNull Consumer<MinecraftServer> callback);
    void onPlayerJoin(@NotNull BiConsumer<ServerPlayer, MinecraftServer> callback);
    void onPlayerDisconnect(@NotNull BiConsumer<ServerPlayer, MinecraftServer> callback);
    void onChatMessage(@NotNull BiConsumer<ServerPlayer, String> callback);
    void onRegisterCommands(@NotNull Consumer<CommandDispatcher<CommandSourceStack>> callback);

    // --- Interaction events ---

    void onBlockBreakBefore(@NotNull BlockBreakBeforeListener listener);
    void onBlockBreakAfter(@NotNull BlockBreakListener listener);
    void onBlockBreakCanceled(@NotNull BlockBreakListener listener);
    void onAttackBlock(@NotNull AttackBlockListener listener);
    void onUseBlock(@NotNull UseBlockListener listener);
    void onUseItem(@NotNull UseItemListener listener);
    void onAttackEntity(@NotNull AttackEntityListener listener);
    void onUseEntity(@NotNull UseEntityListener listener);

    // --- Claim events ---

    void onClaimCreated(@NotNull BiConsumer<ClaimSnapshot, @Nullable ServerPlayer> callback);
    void onClaimModified(@NotNull ClaimModifiedListener listener);
    void onClaimDeleted(@NotNull BiConsumer<ClaimSnapshot, @Nullable ServerPlayer> callback);

    /**
     * These instance methods need a platform reference; the static IfInstalled wrappers below call
     * them only when one is set.
     */
    void fireClaimCreated(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer player);
    void fireClaimModified(@NotNull ClaimSnapshot previous, @NotNull ClaimSnapshot updated, @Nullable ServerPlayer player);
    void fireClaimDeleted(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer player);
    /**
     * newOwnerId may be null and is passed through as given.
     */
    void fireClaimTransferred(@NotNull ClaimSnapshot claim, @Nullable UUID newOwnerId, @Nullable ServerPlayer player);
    /**
     * The only fire method that returns a result; fireClaimExpirationIfInstalled hands it back to
     * its caller, and the expiration event is also the only cancellable one in
     * NeoForgeClaimEvents.
     */
    boolean fireClaimExpiration(@NotNull ClaimSnapshot claim);
    // --- Static install / lookup ---

    static void install(@NotNull ModPlatform platform) {
        // Overwrites any earlier platform without checks, so the last install wins.
        Holder.active = platform;
    }

    static @NotNull ModPlatform current() {
        // Reads the volatile field once, so the null check and the returned value are the same
        // reference even if install runs concurrently.
        ModPlatform platform = Holder.active;
        if (platform == null) {
            throw new IllegalStateException("GriefPrevention3D ModPlatform has not been installed.");
        }
        return platform;
    }

    /**
     * For callers that must keep working before install instead of throwing.
     */
    static @Nullable ModPlatform currentOrNull() {
        return Holder.active;
    }

    static @NotNull String currentLoaderName() {
        ModPlatform platform = Holder.active;
        // With nothing installed this returns "Fabric" rather than throwing, so it can be called
        // at any time; once a platform is installed it delegates to loaderName.
        return platform == null ? "Fabric" : platform.loaderName();
    }

    // --- Static claim event firing ---

    static void fireClaimCreatedIfInstalled(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer actor) {
        // Each IfInstalled helper copies the slot into a local, so the check and the call reach
        // the same instance, and does nothing before install, which lets claim code fire events
        // without knowing whether a platform exists.
        ModPlatform platform = Holder.active;
        if (platform != null) {
            platform.fireClaimCreated(claim, actor);
        }
    }

    static void fireClaimModifiedIfInstalled(@NotNull ClaimSnapshot previous, @NotNull ClaimSnapshot updated,
                                             @Nullable ServerPlayer actor) {
        ModPlatform platform = Holder.active;
        if (platform != null) {
            platform.fireClaimModified(previous, updated, actor);
        }
    }

    static void fireClaimDeletedIfInstalled(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer actor) {
        ModPlatform platform = Holder.active;
        if (platform != null) {
            platform.fireClaimDeleted(claim, actor);
        }
    }

    static void fireClaimTransferredIfInstalled(@NotNull ClaimSnapshot claim, @Nullable UUID newOwnerId,
                                                @Nullable ServerPlayer actor) {
        ModPlatform platform = Holder.active;
        if (platform != null) {
            platform.fireClaimTransferred(claim, newOwnerId, actor);
        }
    }

    static boolean fireClaimExpirationIfInstalled(@NotNull ClaimSnapshot claim) {
        ModPlatform platform = Holder.active;
        // Before install this returns true without firing anything; afterwards it returns the
        // platform's answer. Example: no platform gives true, and an installed platform returning
        // false gives false.
        return platform == null || platform.fireClaimExpiration(claim);
    }
}
