package com.belrovo.fabric.mc26_1;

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
 * Loader abstraction: lifecycle events, interaction callbacks and claim broadcasts that common
 * code calls through.
 */
public interface ModPlatform {

    /**
     * Loader-facing mod identifier, shared by every implementation.
     */
    String MOD_ID = "griefprevention3d";

    /**
     * The boolean result answers whether the break may go ahead; blockEntity may be null.
     */
    @FunctionalInterface
    interface BlockBreakBeforeListener {
        boolean allowBlockBreak(@NotNull Level level, @NotNull Player player, @NotNull BlockPos pos, @NotNull BlockState state, @Nullable BlockEntity blockEntity);
    }

    @FunctionalInterface
    interface BlockBreakListener {
        void onBlockBreak(@NotNull Level level, @NotNull Player player, @NotNull BlockPos pos, @NotNull BlockState state, @Nullable BlockEntity blockEntity);
    }

    @FunctionalInterface
    interface AttackBlockListener {
        /**
         * The returned result is handed back to the loader's interaction callback.
         */
        @NotNull InteractionResult onAttackBlock(
                @NotNull Player player,
                @NotNull Level level,
                @NotNull InteractionHand hand,
                @NotNull BlockPos pos,
                @NotNull Direction direction
        );
    }

    @FunctionalInterface
    interface UseBlockListener {
        @NotNull InteractionResult onUseBlock(
                @NotNull Player player,
                @NotNull Level level,
                @NotNull InteractionHand hand,
                @NotNull BlockHitResult hitResult
        );
    }

    @FunctionalInterface
    interface UseItemListener {
        @NotNull InteractionResult onUseItem(
                @NotNull Player player,
                @NotNull Level level,
                @NotNull InteractionHand hand
        );
    }

    @FunctionalInterface
    interface AttackEntityListener {
        @NotNull InteractionResult onAttackEntity(
                @NotNull Player player,
                @NotNull Level level,
                @NotNull InteractionHand hand,
                @NotNull Entity entity,
                @Nullable EntityHitResult hitResult
        );
    }

    @FunctionalInterface
    interface UseEntityListener {
        @NotNull InteractionResult onUseEntity(
                @NotNull Player player,
                @NotNull Level level,
                @NotNull InteractionHand hand,
                @NotNull Entity entity,
                @Nullable EntityHitResult hitResult
        );
    }

    @FunctionalInterface
    interface ClaimModifiedListener {
        /**
         * Both snapshots are non-null; player is null when no player caused the change, as with
         * creation.
         */
        void onClaimModified(@NotNull ClaimSnapshot previous, @NotNull ClaimSnapshot updated, @Nullable ServerPlayer player);
    }

    /** Holds the installed platform, set via {@link #install}. */
    final class Holder {
        /**
         * Volatile so that a platform installed on one thread is seen by readers on other threads
         * without locking. It stays null until install runs.
         */
        @Nullable
        private static volatile ModPlatform active;

        /**
         * Never instantiated; the class exists only to hold the static field.
         */
        private Holder() {
        }
    }

    @NotNull String loaderName();

    @NotNull Path gameDir();

    @NotNull Path configDir();

    boolean isModLoaded(@NotNull String modId);

    /** Current Minecraft release. */
    @Nullable String minecraftVersion();

    /** Whether the running Minecraft version is older than 1.21.11. */
    boolean isBefore1_21_11();

    /** Maps an intermediary method name into the given namespace. */
    @NotNull String mapIntermediaryMethod(@NotNull String owner, @NotNull String intermediaryName, @NotNull String descriptor, @NotNull String namespace);

    void onServerStarted(@NotNull Consumer<MinecraftServer> listener);

    void onServerStopping(@NotNull Consumer<MinecraftServer> listener);

    void onServerStopped(@NotNull Consumer<MinecraftServer> listener);

    /** Fired at the end of every server tick. */
    void onEndServerTick(@NotNull Consumer<MinecraftServer> listener);

    void onPlayerJoin(@NotNull BiConsumer<ServerPlayer, MinecraftServer> listener);

    void onPlayerDisconnect(@NotNull BiConsumer<ServerPlayer, MinecraftServer> listener);

    /** Plain string chat only, no signed payload. */
    void onChatMessage(@NotNull BiConsumer<ServerPlayer, String> listener);

    /** Hands over the loader's vanilla {@code CommandDispatcher} so common code can register against it. */
    void onRegisterCommands(@NotNull Consumer<CommandDispatcher<CommandSourceStack>> listener);

    void onBlockBreakBefore(@NotNull BlockBreakBeforeListener listener);

    void onBlockBreakAfter(@NotNull BlockBreakListener listener);

    void onBlockBreakCanceled(@NotNull BlockBreakListener listener);

    void onAttackBlock(@NotNull AttackBlockListener listener);

    void onUseBlock(@NotNull UseBlockListener listener);

    void onUseItem(@NotNull UseItemListener listener);

    void onAttackEntity(@NotNull AttackEntityListener listener);

    void onUseEntity(@NotNull UseEntityListener listener);

    // ---- Claim lifecycle events ------------------------------------------------

    /**
     * Registers a listener for claim creation. {@code claim} is the created claim; the player is
     * the actor, or {@code null} when no player caused it.
     */
    void onClaimCreated(@NotNull BiConsumer<ClaimSnapshot, @Nullable ServerPlayer> listener);

    void onClaimModified(@NotNull ClaimModifiedListener listener);

    void onClaimDeleted(@NotNull BiConsumer<ClaimSnapshot, @Nullable ServerPlayer> listener);

    /**
     * Fired by the platform itself; common code normally goes through the null-safe IfInstalled
     * helpers below.
     */
    void fireClaimCreated(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer player);

    void fireClaimModified(@NotNull ClaimSnapshot previous, @NotNull ClaimSnapshot updated, @Nullable ServerPlayer player);

    void fireClaimDeleted(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer player);

    /** Broadcasts a claim-transferred event to {@code newOwnerId}. */
    void fireClaimTransferred(@NotNull ClaimSnapshot claim, @Nullable UUID newOwnerId, @Nullable ServerPlayer player);

    /** Fires the claim-expiration event and returns its result. */
    boolean fireClaimExpiration(@NotNull ClaimSnapshot claim);

    /** Registers {@code platform} as the active singleton. */
    static void install(@NotNull ModPlatform platform) {
        // Replaces any earlier platform without a check, so the last install wins.
        Holder.active = platform;
    }

    /** The currently-installed platform. */
    static @NotNull ModPlatform current() {
        // The volatile field is read once into a local, so the null check and the return see the
        // same value even if install runs meanwhile.
        ModPlatform platform = Holder.active;
        if (platform == null) {
            // Fails fast instead of returning null. Use currentOrNull where running before install
            // is expected.
            throw new IllegalStateException("GriefPrevention3D ModPlatform has not been installed.");
        }
        return platform;
    }

    /** Non-throwing lookup; {@code null} when no platform is installed. */
    static @Nullable ModPlatform currentOrNull() {
        return Holder.active;
    }

    /** Null-safe {@link #loaderName()}; {@code "Fabric"} when no platform is installed. */
    static @NotNull String currentLoaderName() {
        ModPlatform platform = Holder.active;
        // Lets callers name the loader before install without throwing.
        return platform == null ? "Fabric" : platform.loaderName();
    }

    /** Fires a claim-created broadcast if a platform is installed (no-op otherwise). */
    static void fireClaimCreatedIfInstalled(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer player) {
        // Single volatile read, for the same reason as in current().
        var platform = Holder.active;
        if (platform != null) {
            platform.fireClaimCreated(claim, player);
        }
    }

    /**
     * No-op before install, matching fireClaimCreatedIfInstalled.
     */
    static void fireClaimModifiedIfInstalled(@NotNull ClaimSnapshot before, @NotNull ClaimSnapshot after, @Nullable ServerPlayer player) {
        var platform = Holder.active;
        if (platform != null) {
            platform.fireClaimModified(before, after, player);
        }
    }

    /**
     * No-op before install, matching fireClaimCreatedIfInstalled.
     */
    static void fireClaimDeletedIfInstalled(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer player) {
        var platform = Holder.active;
        if (platform != null) {
            platform.fireClaimDeleted(claim, player);
        }
    }

    /** Null-safe broadcast helper, mirroring {@link #fireClaimCreatedIfInstalled}. */
    static void fireClaimTransferredIfInstalled(@NotNull ClaimSnapshot claim, @Nullable UUID newOwnerId, @Nullable ServerPlayer player) {
        var platform = Holder.active;
        if (platform != null) {
            platform.fireClaimTransferred(claim, newOwnerId, player);
        }
    }

    /** Returns {@code true} when no platform is installed. */
    static boolean fireClaimExpirationIfInstalled(@NotNull ClaimSnapshot claim) {
        var platform = Holder.active;
        // With no platform, expiration is allowed rather than blocked. The short-circuit means
        // fireClaimExpiration is not called at all in that case.
        return platform == null || platform.fireClaimExpiration(claim);
    }
}
