/*
 * Binds the shared ClaimCommands to Fabric's command source and player types. The superclass
 * builds the claim commands and calls back here for the sender wrapper, player ids, the claim a
 * player stands in, name lookup and tool modes. register hands the Fabric services' handlers to
 * the shared command set and adds two commands of this tree's own, an expiry check and scroll
 * resizing. Each command run gets a new FabricCommandSender built over its source.
 */
package com.belrovo.fabric;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.KnownPlayer;
import com.belrovo.claims.command.ClaimCommands;
import com.belrovo.claims.tool.ClaimTool;
import com.mojang.brigadier.CommandDispatcher;

import java.util.UUID;

import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The mod's commands on Fabric: the shared claim commands and the Fabric tree's own. */
final class FabricClaimCommands extends ClaimCommands<class_2168, class_3222, FabricCommandSender>
{
    private final FabricClaimRepository claims;
    private final FabricDenialFeedback feedback;
    private final FabricClaimModes modes;
    private final FabricPlayerRescue rescue;
    private final FabricEconomyCommands economy;
    private final FabricRestoreNature restore;
    private final FabricClaimExpiration expiration;
    private final FabricScrollResize scroll;

    FabricClaimCommands(final @NotNull FabricClaimRepository claims, final @NotNull FabricDenialFeedback feedback,
        final @NotNull FabricClaimModes modes, final @NotNull FabricSettings settings,
        final @NotNull FabricClaimToolHooks tools, final @NotNull FabricPlayerRescue rescue, final @NotNull FabricEconomyCommands economy,
        final @NotNull FabricRestoreNature restore, final @NotNull FabricClaimExpiration expiration,
        final @NotNull FabricScrollResize scroll)
    {
        // The superclass keeps the repository, settings and tools for the shared commands. The
        // repository is kept here as well, for senders and for claimAt.
        super(claims, settings, tools);
        this.claims = claims;
        this.feedback = feedback;
        this.modes = modes;
        this.rescue = rescue;
        this.economy = economy;
        this.restore = restore;
        this.expiration = expiration;
        this.scroll = scroll;
    }

    /** Registers every command with the server's dispatcher. */
    void register(final @NotNull CommandDispatcher<class_2168> dispatcher)
    {
        // Handlers go in the order registerClaimCommands takes them: the trapped rescue, buying
        // and selling claim blocks, then the three restore forms.
        registerClaimCommands(dispatcher, rescue::trapped, economy::buyClaimBlocks, economy::sellClaimBlocks,
            restore::restoreCommand, restore::restoreAggressive, restore::restoreFill);
        // Each extra command takes a name, a usage string and a handler.
        command(dispatcher, "checkclaimexpiry", "/checkclaimexpiry [player]", expiration::checkExpiry);
        command(dispatcher, "scrollresize", "/scrollresize", scroll::start);
    }

    @Override
    protected @NotNull FabricCommandSender sender(final @NotNull class_2168 source)
    {
        // A new wrapper is made per source; it holds the repository for permission checks and the
        // feedback for replies.
        return new FabricCommandSender(source, claims, feedback);
    }

    @Override
    protected @NotNull UUID id(final @NotNull class_3222 player)
    {
        return player.method_5667();
    }

    @Override
    protected @Nullable ClaimSnapshot claimAt(final @NotNull class_3222 player, final boolean topLevel)
    {
        final class_2338 at = player.method_24515();
        // With both flags false, this is the lookup the repository documents as giving the
        // subdivision there if there is one; topLevel is passed as the caller gives it. An empty
        // result becomes null.
        return claims.findClaimAt(claims.worldKey(player.method_51469()), at.method_10263(), at.method_10264(),
            at.method_10260(), false, topLevel).orElse(null);
    }

    @Override
    protected @Nullable KnownPlayer known(final @NotNull FabricCommandSender sender, final @NotNull String name)
    {
        // The name is looked up on the sender's server, which a console sender has as well.
        return FabricPlayerLookup.known(sender.server(), name);
    }

    @Override
    protected void setMode(final @NotNull class_3222 player, final @NotNull ClaimTool.Kind kind)
    {
        // Each ClaimTool.Kind needs a FabricClaimModes.Mode of the same name, or valueOf throws
        // IllegalArgumentException.
        modes.set(player.method_5667(), FabricClaimModes.Mode.valueOf(kind.name()));
    }

    /** Where a claim lies, for logs and messages: its world and lowest corner. */
    static @NotNull String friendlyLocation(final @NotNull ClaimSnapshot claim)
    {
        final ClaimBounds bounds = claim.bounds();
        // For example, a claim in minecraft:overworld whose bounds start at -16, 60, 32 gives
        // "minecraft:overworld -16, 60, 32".
        return claim.worldKey() + " " + bounds.minX() + ", " + bounds.minY() + ", " + bounds.minZ();
    }
}
