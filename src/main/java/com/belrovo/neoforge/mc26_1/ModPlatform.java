/*
 * Defines the loader-neutral surface that the claim code talks to: identity and path queries,
 * registration methods that attach listeners to server, player, chat, command, block, entity and
 * claim hooks, and fire methods that broadcast claim changes. A loader-specific implementation is
 * stored once through install and read back by the static helpers. Code that must work before any
 * platform exists calls the IfInstalled helpers, which do nothing when none is installed. The
 * exception is expiration, which reports true in that case.
 */
package com.belrovo.neoforge.mc26_1;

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
 * Mod-loader abstraction: server lifecycle, player, chat, command, block, entity and claim hooks.
 */
public interface ModPlatform {

    /**
     * Interface fields are implicitly public static final, so this id is a compile-time constant
     * that implementers and callers share without an instance.
     */
    String MOD_ID = "griefprevention3d";

    /* Mod identity ----------------------------------------------------------------------- */

    /** Human-readable name of the active mod loader (e.g., "Fabric", "NeoForge"). */
    @NotNull String loaderName();

    /** Returns the game directory. */
    @NotNull Path gameDir();

    /** Returns the config directory. */
    @NotNull Path configDir();

    /** Whether a mod with the given id is loaded. */
    boolean isModLoaded(@NotNull String modId);

    /** The active Minecraft version, or null. */
    @Nullable String minecraftVersion();

    /** True if the active Minecraft version is older than 1.21.11. */
    boolean isBefore1_21_11();

    /**
     * Maps an intermediary method name to its runtime name, or returns the Mojang fallback
     * where no mapping applies.
     */
    @NotNull String mapIntermediaryMethod(@NotNull String intermediaryOwner,
                                          @NotNull String intermediaryMethod,
                                          @NotNull String descriptor,
                                          @NotNull String mojangFallback);

    /* Server lifecycle ------------------------------------------------------------------- */

    void onServerStarted(@NotNull Consumer<MinecraftServer> listener);

    /**
     * Each call attaches one more listener; the shown code never removes or replaces one, and the
     * listener receives the stopping server.
     */
    void onServerStopping(@NotNull Consumer<MinecraftServer> listener);

    /**
     * The listener receives the server after it has fully stopped; registration order relative to
     * onServerStopping is independent.
     */
    void onServerStopped(@NotNull Consumer<MinecraftServer> listener);

    /**
     * Invoked once per completed server tick, so work placed here runs at tick rate and should
     * stay short.
     */
    void onEndServerTick(@NotNull Consumer<MinecraftServer> listener);

    /** Player connection ({@code (player, server)}). */
    void onPlayerJoin(@NotNull BiConsumer<ServerPlayer, MinecraftServer> listener);

    /**
     * Counterpart to onPlayerJoin with the same (player, server) argument order.
     */
    void onPlayerDisconnect(@NotNull BiConsumer<ServerPlayer, MinecraftServer> listener);

    /** Chat messages, {@code (player, message)}. */
    void onChatMessage(@NotNull BiConsumer<ServerPlayer, String> listener);

    /* Commands --------------------------------------------------------------------------- */

    /** Called during command registration. */
    void onRegisterCommands(@NotNull Consumer<CommandDispatcher<CommandSourceStack>> listener);

    /* Block events ----------------------------------------------------------------------- */

    void onBlockBreakBefore(@NotNull BlockBreakBeforeListener listener);

    /**
     * Listeners here are notified of a break that was not canceled; they cannot veto it.
     */
    void onBlockBreakAfter(@NotNull BlockBreakListener listener);

    /**
     * Receives only breaks that some gate or other listener canceled, with the same arguments as
     * onBlockBreakAfter.
     */
    void onBlockBreakCanceled(@NotNull BlockBreakListener listener);

    /**
     * A listener returning anything other than PASS stops the attack in the NeoForge
     * implementation.
     */
    void onAttackBlock(@NotNull AttackBlockListener listener);

    /**
     * A non-PASS result from the listener both cancels the use and becomes the reported
     * interaction result.
     */
    void onUseBlock(@NotNull UseBlockListener listener);

    /**
     * Item use carries no block or entity target, only player, level and hand.
     */
    void onUseItem(@NotNull UseItemListener listener);

    /* Entity events ---------------------------------------------------------------------- */

    void onAttackEntity(@NotNull AttackEntityListener listener);

    void onUseEntity(@NotNull UseEntityListener listener);

    /* GriefPrevention claim events ------------------------------------------------------- */

    void onClaimCreated(@NotNull BiConsumer<ClaimSnapshot, @Nullable ServerPlayer> listener);

    /**
     * Uses a dedicated three-argument listener type because BiConsumer cannot carry the previous
     * and updated snapshots plus the actor.
     */
    void onClaimModified(@NotNull ClaimModifiedListener listener);

    void onClaimDeleted(@NotNull BiConsumer<ClaimSnapshot, @Nullable ServerPlayer> listener);

    /**
     * Delivers the created claim, with the acting player or null, to every listener added through
     * onClaimCreated and to any further loader-side channel the implementation uses.
     */
    void fireClaimCreated(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer actor);

    /**
     * Both snapshots are passed so listeners can compare the claim before and after the change.
     */
    void fireClaimModified(@NotNull ClaimSnapshot previous, @NotNull ClaimSnapshot updated, @Nullable ServerPlayer actor);

    void fireClaimDeleted(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer actor);

    /**
     * The new owner id may be null; listeners must handle that case.
     */
    void fireClaimTransferred(@NotNull ClaimSnapshot claim, @Nullable UUID newOwnerId, @Nullable ServerPlayer actor);

    /**
     * Returns a boolean decision for the given claim; fireClaimExpirationIfInstalled returns true
     * whenever no platform is installed.
     */
    boolean fireClaimExpiration(@NotNull ClaimSnapshot claim);

    /** Block-break gate fired before a block is broken; returning false cancels the break. */
    @FunctionalInterface
    interface BlockBreakBeforeListener {
        /**
         * The block entity is nullable because the position may hold no block entity; the NeoForge
         * hook looks it up from the level before calling.
         */
        boolean allowBlockBreak(@NotNull Level world, @NotNull Player player, @NotNull BlockPos pos,
                                @NotNull BlockState state, @Nullable BlockEntity blockEntity);
    }

    /** Block-break notification fired after a break or when a break was canceled. */
    @FunctionalInterface
    interface BlockBreakListener {
        /**
         * Shared by the after and canceled notifications, so a listener cannot tell which one
         * called it unless it registers separately for each.
         */
        void onBlockBreak(@NotNull Level world, @NotNull Player player, @NotNull BlockPos pos,
                          @NotNull BlockState state, @Nullable BlockEntity blockEntity);
    }

    /** Attack-block callback. */
    @FunctionalInterface
    interface AttackBlockListener {
        /**
         * The face is never null here; the NeoForge implementation substitutes UP when the event
         * has none.
         */
        @NotNull InteractionResult onAttackBlock(@NotNull Player player, @NotNull Level world,
                                                 @NotNull InteractionHand hand, @NotNull BlockPos pos,
                                                 @NotNull Direction face);
    }

    /** Use-block callback. */
    @FunctionalInterface
    interface UseBlockListener {
        @NotNull InteractionResult onUseBlock(@NotNull Player player, @NotNull Level world,
                                              @NotNull InteractionHand hand, @NotNull BlockHitResult hit);
    }

    /** Use-item callback. */
    @FunctionalInterface
    interface UseItemListener {
        @NotNull InteractionResult onUseItem(@NotNull Player player, @NotNull Level world,
                                             @NotNull InteractionHand hand);
    }

    /** Attack-entity callback. */
    @FunctionalInterface
    interface AttackEntityListener {
        /**
         * The hit is nullable; the NeoForge attack hook always passes null and always passes
         * MAIN_HAND.
         */
        @NotNull InteractionResult onAttackEntity(@NotNull Player player, @NotNull Level world,
                                                  @NotNull InteractionHand hand, @NotNull Entity entity,
                                                  @Nullable EntityHitResult hit);
    }

    /** Use-entity callback. */
    @FunctionalInterface
    interface UseEntityListener {
        /**
         * Hit is non-null only when the use came from the more specific interaction event that
         * carries a local hit position.
         */
        @NotNull InteractionResult onUseEntity(@NotNull Player player, @NotNull Level world,
                                               @NotNull InteractionHand hand, @NotNull Entity entity,
                                               @Nullable EntityHitResult hit);
    }

    /** Claim-modified callback. */
    @FunctionalInterface
    interface ClaimModifiedListener {
        /**
         * Player is null when the change had no acting player.
         */
        void onClaimModified(@NotNull ClaimSnapshot previous, @NotNull ClaimSnapshot updated, @Nullable ServerPlayer player);
    }

    /**
     * Interface fields are implicitly final, so the mutable installed instance lives in this
     * nested class instead.
     */
    final class Holder {
        /**
         * Volatile makes an install on one thread visible to reads on any other thread without
         * locking.
         */
        private static volatile @Nullable ModPlatform active;

        /**
         * Private constructor keeps the holder from being instantiated; it only carries static
         * state.
         */
        private Holder() {
        }
    }

    /**
     * Overwrites any platform installed earlier; the last call wins.
     */
    static void install(@NotNull ModPlatform platform) {
        Holder.active = platform;
    }

    /**
     * For callers that require a platform; fails fast with IllegalStateException instead of
     * returning null.
     */
    static @NotNull ModPlatform current() {
        ModPlatform platform = Holder.active;
        if (platform == null) throw new IllegalStateException("GriefPrevention3D ModPlatform has not been installed.");
        return platform;
    }

    /**
     * Lets callers test for a platform without catching an exception.
     */
    static @Nullable ModPlatform currentOrNull() {
        return Holder.active;
    }

    /** Name of the installed loader, or "Fabric" if none is installed yet. */
    static @NotNull String currentLoaderName() {
        // The volatile field is read once into a local so the null check and the call use the same
        // instance even if install runs concurrently.
        ModPlatform platform = Holder.active;
        return platform == null ? "Fabric" : platform.loaderName();
    }

    static void fireClaimCreatedIfInstalled(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer actor) {
        // Same single read as above, followed by a silent no-op when nothing is installed.
        ModPlatform platform = Holder.active;
        if (platform != null) platform.fireClaimCreated(claim, actor);
    }

    static void fireClaimModifiedIfInstalled(@NotNull ClaimSnapshot previous, @NotNull ClaimSnapshot updated,
                                             @Nullable ServerPlayer actor) {
        ModPlatform platform = Holder.active;
        if (platform != null) platform.fireClaimModified(previous, updated, actor);
    }

    static void fireClaimDeletedIfInstalled(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer actor) {
        ModPlatform platform = Holder.active;
        if (platform != null) platform.fireClaimDeleted(claim, actor);
    }

    static void fireClaimTransferredIfInstalled(@NotNull ClaimSnapshot claim, @Nullable UUID newOwnerId,
                                                @Nullable ServerPlayer actor) {
        ModPlatform platform = Holder.active;
        if (platform != null) platform.fireClaimTransferred(claim, newOwnerId, actor);
    }

    static boolean fireClaimExpirationIfInstalled(@NotNull ClaimSnapshot claim) {
        ModPlatform platform = Holder.active;
        // Short-circuits to true when no platform is installed; otherwise returns the platform's
        // answer. With a NeoForge platform, a canceled expiration event yields false.
        return platform == null || platform.fireClaimExpiration(claim);
    }
}
