package com.belrovo.fabric;

import com.belrovo.claims.ClaimSnapshot;
import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstraction over the mod loader APIs; each loader provides its own
 * implementation and installs it through {@link #install(ModPlatform)}.
 */
public interface ModPlatform {

    /** The mod identifier. */
    String MOD_ID = "griefprevention3d";

    /** Registers a listener run once the server has started. */
    void onServerStarted(@NotNull Consumer<MinecraftServer> listener);

    /** Lifecycle phase: server is shutting down. */
    void onServerStopping(@NotNull Consumer<MinecraftServer> listener);

    /** Lifecycle phase: server has fully stopped. */
    void onServerStopped(@NotNull Consumer<MinecraftServer> listener);

    /** Registers a listener run at the end of each server tick. */
    void onEndServerTick(@NotNull Consumer<MinecraftServer> listener);

    /** Registers a listener run when a player joins the server. */
    void onPlayerJoin(@NotNull BiConsumer<class_3222, MinecraftServer> listener);

    /** Registers a listener run when a player disconnects from the server. */
    void onPlayerDisconnect(@NotNull BiConsumer<class_3222, MinecraftServer> listener);

    /** Registers a listener for player chat messages. */
    void onChatMessage(@NotNull BiConsumer<class_3222, String> listener);

    /** Registers a listener that receives the command dispatcher for command registration. */
    void onRegisterCommands(@NotNull Consumer<CommandDispatcher<class_2168>> listener);

    /** Filter event: listener returns false to cancel the block break. */
    void onBlockBreakBefore(@NotNull BlockBreakBeforeListener listener);

    /** Reactive event: fires after a successful block break. */
    void onBlockBreakAfter(@NotNull BlockBreakListener listener);

    /** Reactive event: fires after a block break attempt is canceled. */
    void onBlockBreakCanceled(@NotNull BlockBreakListener listener);

    /** Registers a listener for players attacking a block. */
    void onAttackBlock(@NotNull AttackBlockListener listener);

    /** Registers a listener for players using a block. */
    void onUseBlock(@NotNull UseBlockListener listener);

    /** Registers a listener for players using an item. */
    void onUseItem(@NotNull UseItemListener listener);

    /** Registers a listener for players attacking an entity. */
    void onAttackEntity(@NotNull AttackEntityListener listener);

    /** Registers a listener for players interacting with an entity. */
    void onUseEntity(@NotNull UseEntityListener listener);

    /** Registers a listener for created claims. */
    void onClaimCreated(@NotNull BiConsumer<ClaimSnapshot, @Nullable class_3222> listener);

    /** Registers a listener for modified claims. */
    void onClaimModified(@NotNull ClaimModifiedListener listener);

    /** Registers a listener for deleted claims. */
    void onClaimDeleted(@NotNull BiConsumer<ClaimSnapshot, @Nullable class_3222> listener);

    /** Fires the claim created event. */
    void fireClaimCreated(@NotNull ClaimSnapshot claim, @Nullable class_3222 player);

    /**
     * Fires the claim modified event with the snapshots before and after the change. The player
     * may be null.
     */
    void fireClaimModified(@NotNull ClaimSnapshot previous, @NotNull ClaimSnapshot modified, @Nullable class_3222 player);

    /**
     * Fires the claim deleted event. The player may be null.
     */
    void fireClaimDeleted(@NotNull ClaimSnapshot claim, @Nullable class_3222 player);

    /** Fires the claim transfer event. */
    void fireClaimTransferred(@NotNull ClaimSnapshot claim, @Nullable UUID newOwnerId, @Nullable class_3222 player);

    /** Fires the claim expiration event and returns its result. */
    boolean fireClaimExpiration(@NotNull ClaimSnapshot claim);

    /**
     * A false return cancels the break, as described for onBlockBreakBefore.
     */
    @FunctionalInterface
    interface BlockBreakBeforeListener {
        boolean allowBlockBreak(
                @NotNull class_1937 level,
                @NotNull class_1657 player,
                @NotNull class_2338 pos,
                @NotNull class_2680 state,
                @Nullable class_2586 blockEntity);
    }

    /**
     * Shared by the after-break and canceled-break events, which only observe and cannot change
     * the outcome.
     */
    @FunctionalInterface
    interface BlockBreakListener {
        void onBlockBreak(
                @NotNull class_1937 level,
                @NotNull class_1657 player,
                @NotNull class_2338 pos,
                @NotNull class_2680 state,
                @Nullable class_2586 blockEntity);
    }

    @FunctionalInterface
    interface AttackBlockListener {
        @NotNull class_1269 onAttackBlock(
                @NotNull class_1657 player,
                @NotNull class_1937 level,
                @NotNull class_1268 hand,
                @NotNull class_2338 pos,
                @NotNull class_2350 direction);
    }

    @FunctionalInterface
    interface UseBlockListener {
        @NotNull class_1269 onUseBlock(
                @NotNull class_1657 player,
                @NotNull class_1937 level,
                @NotNull class_1268 hand,
                @NotNull class_3965 hitResult);
    }

    @FunctionalInterface
    interface UseItemListener {
        @NotNull class_1269 onUseItem(
                @NotNull class_1657 player,
                @NotNull class_1937 level,
                @NotNull class_1268 hand);
    }

    @FunctionalInterface
    interface AttackEntityListener {
        @NotNull class_1269 onAttackEntity(
                @NotNull class_1657 player,
                @NotNull class_1937 level,
                @NotNull class_1268 hand,
                @NotNull class_1297 entity,
                @Nullable class_3966 hitResult);
    }

    @FunctionalInterface
    interface UseEntityListener {
        @NotNull class_1269 onUseEntity(
                @NotNull class_1657 player,
                @NotNull class_1937 level,
                @NotNull class_1268 hand,
                @NotNull class_1297 entity,
                @Nullable class_3966 hitResult);
    }

    @FunctionalInterface
    interface ClaimModifiedListener {
        void onClaimModified(@NotNull ClaimSnapshot previous, @NotNull ClaimSnapshot modified, @Nullable class_3222 player);
    }

    /** Name of the running mod loader. */
    @NotNull String loaderName();

    /** Filesystem path of the running game directory. */
    @NotNull Path gameDir();

    /** Filesystem path of the running mod loader's config directory. */
    @NotNull Path configDir();

    /** Whether another mod is present, using the loader's stable mod identifier. */
    boolean isModLoaded(@NotNull String modId);

    /**
     * Host Minecraft version identifier, or {@code null} if the loader does not
     * expose one directly.
     */
    @Nullable String minecraftVersion();

    /** Whether the running Minecraft version is older than 1.21.11. */
    boolean isBefore1_21_11();

    /**
     * Maps an intermediary method name to the named runtime name when the loader provides one.
     */
    @NotNull String mapIntermediaryMethod(
            @NotNull String intermediaryClass,
            @NotNull String intermediaryMethod,
            @NotNull String intermediaryDescriptor,
            @NotNull String fallback);

    /** Installs the platform implementation. */
    static void install(@NotNull ModPlatform platform) {
        // A later install replaces the earlier platform, because nothing guards against a second
        // call.
        Holder.active = platform;
    }

    /** Returns the platform installed by {@link #install(ModPlatform)}. */
    static @NotNull ModPlatform current() {
        // The field is read once so that the null check and the return see the same value even if
        // another thread installs meanwhile.
        ModPlatform platform = Holder.active;
        if (platform == null) {
            throw new IllegalStateException(
                    "GriefPrevention3D ModPlatform has not been installed.");
        }
        return platform;
    }

    /** Returns the installed platform, or {@code null} if nothing is installed. */
    static @Nullable ModPlatform currentOrNull() {
        return Holder.active;
    }

    /**
     * Returns the installed loader name, or the literal {@code "Fabric"}
     * when no platform is installed.
     */
    static @NotNull String currentLoaderName() {
        // Falls back to "Fabric" rather than throwing, so it is usable before install.
        ModPlatform platform = Holder.active;
        return platform == null ? "Fabric" : platform.loaderName();
    }

    /**
     * The IfInstalled helpers do nothing when no platform is installed, so claim code can call
     * them without checking first. Each one reads the field once for the same reason as current().
     */
    static void fireClaimCreatedIfInstalled(@NotNull ClaimSnapshot claim, @Nullable class_3222 player) {
        ModPlatform active = Holder.active;
        if (active != null) {
            active.fireClaimCreated(claim, player);
        }
    }

    static void fireClaimModifiedIfInstalled(
            @NotNull ClaimSnapshot previous,
            @NotNull ClaimSnapshot modified,
            @Nullable class_3222 player) {
        ModPlatform active = Holder.active;
        if (active != null) {
            active.fireClaimModified(previous, modified, player);
        }
    }

    static void fireClaimDeletedIfInstalled(@NotNull ClaimSnapshot claim, @Nullable class_3222 player) {
        ModPlatform active = Holder.active;
        if (active != null) {
            active.fireClaimDeleted(claim, player);
        }
    }

    static void fireClaimTransferredIfInstalled(
            @NotNull ClaimSnapshot claim,
            @Nullable UUID newOwnerId,
            @Nullable class_3222 player) {
        ModPlatform active = Holder.active;
        if (active != null) {
            active.fireClaimTransferred(claim, newOwnerId, player);
        }
    }

    static boolean fireClaimExpirationIfInstalled(@NotNull ClaimSnapshot claim) {
        ModPlatform active = Holder.active;
        // With no platform installed, expiration counts as allowed (true). Otherwise the
        // platform's result decides.
        return active == null || active.fireClaimExpiration(claim);
    }

    /** Holds the installed platform. */
    final class Holder {
        /**
         * This is volatile so that a platform installed on one thread is seen by readers on other
         * threads.
         */
        private static volatile @Nullable ModPlatform active;
        private Holder() {}
    }
}
