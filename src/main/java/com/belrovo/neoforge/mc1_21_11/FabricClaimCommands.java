/*
 * Adapts the shared claim commands to this loader. The constructor hands the store, settings and
 * tool to the base class and keeps the services whose handlers `register` wires in. The overrides
 * turn server types into what the base class asks for: a wrapped sender, a player id, the claim
 * under a player, a known player by name, and a tool mode. `friendlyLocation` is also used by
 * expiry logging.
 */
package com.belrovo.neoforge.mc1_21_11;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.KnownPlayer;
import com.belrovo.claims.command.ClaimCommands;
import com.belrovo.claims.tool.ClaimTool;
import com.mojang.brigadier.CommandDispatcher;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The mod's commands on NeoForge: the shared claim commands and the tree's own. */
final class FabricClaimCommands extends ClaimCommands<CommandSourceStack, ServerPlayer, FabricCommandSender> {
    private final FabricClaimRepository claims;
    private final FabricDenialFeedback feedback;
    private final FabricClaimModes modes;
    /**
     * These four are read only in `register`, where their methods become command handlers.
     */
    private final FabricPlayerRescue rescue;
    private final FabricEconomyCommands economy;
    private final FabricRestoreNature restore;
    private final FabricClaimExpiration expiration;

    FabricClaimCommands(@NotNull FabricClaimRepository claims, @NotNull FabricDenialFeedback feedback,
            @NotNull FabricClaimModes modes, @NotNull FabricSettings settings, @NotNull FabricClaimToolHooks tools,
            @NotNull FabricPlayerRescue rescue, @NotNull FabricEconomyCommands economy,
            @NotNull FabricRestoreNature restore, @NotNull FabricClaimExpiration expiration) {
        // The base class keeps the store, settings and tool; settings and tools are not stored
        // again here.
        super(claims, settings, tools);
        this.claims = claims;
        this.feedback = feedback;
        this.modes = modes;
        this.rescue = rescue;
        this.economy = economy;
        this.restore = restore;
        this.expiration = expiration;
    }

    /** Registers every command with the server's dispatcher. */
    void register(@NotNull CommandDispatcher<CommandSourceStack> dispatcher) {
        registerClaimCommands(dispatcher, rescue::trapped, economy::buyClaimBlocks, economy::sellClaimBlocks,
                restore::restoreCommand, restore::restoreAggressive, restore::restoreFill);
        // Registered after the shared commands, and its handler returns false to show the usage
        // line when given more than one argument.
        command(dispatcher, "checkclaimexpiry", "/checkclaimexpiry [player]", expiration::checkExpiry);
    }

    @Override
    protected @NotNull FabricCommandSender sender(@NotNull CommandSourceStack source) {
        // A fresh sender wraps each command source, carrying the store and feedback its messages
        // need.
        return new FabricCommandSender(source, claims, feedback);
    }

    @Override
    protected @NotNull UUID id(@NotNull ServerPlayer player) {
        return player.getUUID();
    }

    @Override
    protected @Nullable ClaimSnapshot claimAt(@NotNull ServerPlayer player, boolean topLevel) {
        BlockPos at = player.blockPosition();
        // `topLevel` is passed straight through, so the caller chooses between the subdivision
        // here and its parent claim; an empty result becomes null.
        return claims.findClaimAt(claims.worldKey(FabricVersionCompat.level(player)), at.getX(), at.getY(), at.getZ(),
                false, topLevel).orElse(null);
    }

    @Override
    protected @Nullable KnownPlayer known(@NotNull FabricCommandSender sender, @NotNull String name) {
        return FabricPlayerLookup.find(sender.server(), name);
    }

    @Override
    protected void setMode(@NotNull ServerPlayer player, @NotNull ClaimTool.Kind kind) {
        // Matched by constant name, so every tool kind needs a mode of the same name, or `valueOf`
        // throws; ADMIN maps to ADMIN.
        modes.set(player.getUUID(), FabricClaimModes.Mode.valueOf(kind.name()));
    }

    /** Where a claim lies, for logs and messages: its world and lowest corner. */
    static @NotNull String friendlyLocation(@NotNull ClaimSnapshot claim) {
        ClaimBounds bounds = claim.bounds();
        // A claim with lowest corner (10, 64, -20) in the overworld reads "minecraft:overworld 10,
        // 64, -20".
        return claim.worldKey() + " " + bounds.minX() + ", " + bounds.minY() + ", " + bounds.minZ();
    }
}
