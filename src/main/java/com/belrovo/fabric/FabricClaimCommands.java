package com.belrovo.fabric;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.ClaimTrustCommandPermissions;
import com.belrovo.claims.ClaimTrustLevel;
import com.belrovo.messages.MessageKey;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.io.IOException;
import java.util.Locale;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The mod's commands: each wraps its command source in a {@link FabricCommandSender} and runs its handler. */
final class FabricClaimCommands
{
    private final FabricClaimRepository claims;
    private final FabricDenialFeedback feedback;
    private final FabricClaimModes modes;
    private final FabricSettings settings;
    private final FabricPlayerRescue rescue;
    private final FabricEconomyCommands economy;
    private final FabricRestoreNature restore;
    private final FabricClaimExpiration expiration;
    private final FabricScrollResize scroll;

    FabricClaimCommands(final @NotNull FabricClaimRepository claims, final @NotNull FabricDenialFeedback feedback,
        final @NotNull FabricClaimModes modes, final @NotNull FabricSettings settings,
        final @NotNull FabricPlayerRescue rescue, final @NotNull FabricEconomyCommands economy,
        final @NotNull FabricRestoreNature restore, final @NotNull FabricClaimExpiration expiration,
        final @NotNull FabricScrollResize scroll)
    {
        this.claims = claims;
        this.feedback = feedback;
        this.modes = modes;
        this.settings = settings;
        this.rescue = rescue;
        this.economy = economy;
        this.restore = restore;
        this.expiration = expiration;
        this.scroll = scroll;
    }

    /** A command's work on the words typed after its name; false asks for the usage to be shown. */
    @FunctionalInterface
    private interface Handler
    {
        boolean handle(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args);
    }

    /** Registers every command with the server's dispatcher. */
    void register(final @NotNull CommandDispatcher<class_2168> dispatcher)
    {
        mode(dispatcher, "basicclaims", FabricClaimModes.Mode.BASIC, MessageKey.MODE_BASIC);
        mode(dispatcher, "adminclaims", FabricClaimModes.Mode.ADMIN, MessageKey.MODE_ADMIN);
        mode(dispatcher, "shapedclaims", FabricClaimModes.Mode.SHAPED, MessageKey.MODE_SHAPED);
        mode(dispatcher, "subdivideclaims", FabricClaimModes.Mode.SUBDIVIDE, MessageKey.MODE_SUBDIVIDE);
        mode(dispatcher, "3dsubdivideclaims", FabricClaimModes.Mode.SUBDIVIDE_3D, MessageKey.MODE_SUBDIVIDE_3D);
        command(dispatcher, "trapped", "/trapped", rescue::trapped);
        command(dispatcher, "buyclaimblocks", "/buyclaimblocks <amount>", economy::buyClaimBlocks);
        command(dispatcher, "sellclaimblocks", "/sellclaimblocks <amount>", economy::sellClaimBlocks);
        command(dispatcher, "restorenature", "/restorenature [aggressive | fill [radius]]", restore::restoreCommand);
        command(dispatcher, "restorenatureaggressive", "/restorenatureaggressive", restore::restoreAggressive);
        command(dispatcher, "restorenaturefill", "/restorenaturefill [radius]", restore::restoreFill);
        command(dispatcher, "checkclaimexpiry", "/checkclaimexpiry [player]", expiration::checkExpiry);
        command(dispatcher, "scrollresize", "/scrollresize", scroll::start);
        command(dispatcher, "trust", "/trust <player>", (sender, args) -> trust(sender, args, ClaimTrustLevel.BUILD));
        command(dispatcher, "containertrust", "/containertrust <player>",
            (sender, args) -> trust(sender, args, ClaimTrustLevel.CONTAINER));
        command(dispatcher, "permissiontrust", "/permissiontrust <player>",
            (sender, args) -> trust(sender, args, ClaimTrustLevel.EDIT));
        command(dispatcher, "untrust", "/untrust <player>", (sender, args) -> trust(sender, args, null));
        command(dispatcher, "abandonclaim", "/abandonclaim", this::abandon);
        command(dispatcher, "transferclaim", "/transferclaim <player>", this::transfer);
        command(dispatcher, "ignoreclaims", "/ignoreclaims", this::ignoreClaims);
    }

    /** A command that hands the words typed after its name, split at spaces, to its handler. */
    private void command(final @NotNull CommandDispatcher<class_2168> dispatcher, final @NotNull String name,
        final @NotNull String usage, final @NotNull Handler handler)
    {
        dispatcher.register(class_2170.method_9247(name)
            .executes(context -> run(context, usage, handler, new String[0]))
            .then(class_2170.method_9244("args", StringArgumentType.greedyString()).executes(context ->
                run(context, usage, handler, StringArgumentType.getString(context, "args").trim().split(" +")))));
    }

    private int run(final @NotNull CommandContext<class_2168> context, final @NotNull String usage,
        final @NotNull Handler handler, final @NotNull String @NotNull [] args)
    {
        final FabricCommandSender sender = new FabricCommandSender(context.getSource(), claims, feedback);
        if (handler.handle(sender, args))
        {
            return Command.SINGLE_SUCCESS;
        }
        sender.sendError(MessageKey.COMMAND_USAGE, usage);
        return 0;
    }

    /**
     * {@code /trust}, {@code /containertrust}, {@code /permissiontrust} and, with no level,
     * {@code /untrust}: sets the named player's trust in the claim the sender stands in. Changing
     * anyone's edit trust needs the permission-trust node, any other change the manage-trust node.
     */
    private boolean trust(final @NotNull FabricCommandSender sender, final @NotNull String @NotNull [] args,
        final @Nullable ClaimTrustLevel level)
    {
        final class_3222 player = sender.requirePlayer();
        if (player == null)
        {
            return true;
        }
        if (args.length != 1)
        {
            return false;
        }
        final ClaimSnapshot claim = editableClaimAt(sender, player);
        final FabricPlayerLookup.KnownPlayer target = claim == null ? null : known(sender, args[0]);
        if (target == null)
        {
            return true;
        }
        final boolean edit = level == ClaimTrustLevel.EDIT || claims.trustOf(claim.id(), target.id()) == ClaimTrustLevel.EDIT;
        if (!sender.checkPermission(edit
            ? ClaimTrustCommandPermissions.PERMISSION_TRUST : ClaimTrustCommandPermissions.MANAGE_TRUST))
        {
            return true;
        }
        try
        {
            claims.trust(claim.id(), target.id(), level);
        }
        catch (final IOException e)
        {
            return saveFailed(sender, e);
        }
        if (level == null)
        {
            sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.TRUST_REMOVED, target.name());
        }
        else
        {
            sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.TRUST_GRANTED, target.name(),
                level.name().toLowerCase(Locale.ROOT));
        }
        return true;
    }

    /** {@code /abandonclaim}: deletes the claim the player stands in, which must be their own. */
    private boolean abandon(final @NotNull FabricCommandSender sender, final @NotNull String @NotNull [] args)
    {
        final class_3222 player = sender.requirePlayer();
        final ClaimSnapshot claim = player == null ? null : claimAt(sender, player);
        if (claim == null)
        {
            return true;
        }
        try
        {
            if (claims.deleteClaimAs(claim.id(), player.method_5667(), player) == null)
            {
                sender.sendError(MessageKey.NOT_YOUR_CLAIM);
                return true;
            }
            sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.CLAIM_ABANDONED,
                String.valueOf(claims.claimBlockBalance(player.method_5667()).remaining()));
        }
        catch (final IOException e)
        {
            return saveFailed(sender, e);
        }
        return true;
    }

    /** {@code /transferclaim <player>}: an administrator gives the top-level claim they stand in to the player. */
    private boolean transfer(final @NotNull FabricCommandSender sender, final @NotNull String @NotNull [] args)
    {
        final class_3222 player = sender.requirePlayer();
        if (player == null || !sender.checkPermission(ClaimTrustCommandPermissions.ADMIN_CLAIMS))
        {
            return true;
        }
        if (args.length != 1)
        {
            return false;
        }
        final class_2338 at = player.method_24515();
        final ClaimSnapshot claim = claims.findClaimAt(claims.worldKey(player.method_51469()), at.method_10263(),
            at.method_10264(), at.method_10260(), false, true).orElse(null);
        if (claim == null)
        {
            sender.sendError(MessageKey.CLAIM_EXPIRY_NO_CLAIM);
            return true;
        }
        final FabricPlayerLookup.KnownPlayer target = known(sender, args[0]);
        if (target == null)
        {
            return true;
        }
        try
        {
            claims.transferClaim(claim.id(), target.id(), player);
        }
        catch (final IOException e)
        {
            return saveFailed(sender, e);
        }
        sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.CLAIM_TRANSFERRED, target.name());
        return true;
    }

    /** {@code /ignoreclaims}: switches between ignoring and respecting everyone's claims. */
    private boolean ignoreClaims(final @NotNull FabricCommandSender sender, final @NotNull String @NotNull [] args)
    {
        final class_3222 player = sender.requirePlayer();
        if (player == null || !sender.checkPermission("griefprevention.ignoreclaims"))
        {
            return true;
        }
        final boolean ignoring = !claims.isIgnoringClaims(player.method_5667());
        claims.setIgnoringClaims(player.method_5667(), ignoring);
        sender.send(FabricDenialFeedback.TextMode.SUCCESS, ignoring ? MessageKey.IGNORING_CLAIMS : MessageKey.RESPECTING_CLAIMS);
        return true;
    }

    /** The claim the player stands in; without one they are told so. */
    private @Nullable ClaimSnapshot claimAt(final @NotNull FabricCommandSender sender, final @NotNull class_3222 player)
    {
        final ClaimSnapshot claim = claims.findClaimAt(player.method_51469(), player.method_24515());
        if (claim == null)
        {
            sender.sendError(MessageKey.CLAIM_EXPIRY_NO_CLAIM);
        }
        return claim;
    }

    /** The claim the player stands in if they may change it; otherwise they are told why not. */
    private @Nullable ClaimSnapshot editableClaimAt(final @NotNull FabricCommandSender sender,
        final @NotNull class_3222 player)
    {
        final ClaimSnapshot claim = claimAt(sender, player);
        if (claim != null && !claims.allows(claim, player, ClaimTrustLevel.EDIT))
        {
            sender.sendError(MessageKey.NOT_YOUR_CLAIM);
            return null;
        }
        return claim;
    }

    /** The player known by the name; the sender is told when there is none. */
    private @Nullable FabricPlayerLookup.KnownPlayer known(final @NotNull FabricCommandSender sender,
        final @NotNull String name)
    {
        final FabricPlayerLookup.KnownPlayer known = FabricPlayerLookup.find(sender.server(), name);
        if (known == null)
        {
            sender.sendError(MessageKey.CLAIM_EXPIRY_PLAYER_NOT_FOUND, name);
        }
        return known;
    }

    private static boolean saveFailed(final @NotNull FabricCommandSender sender, final @NotNull IOException e)
    {
        sender.sendText(FabricDenialFeedback.TextMode.ERROR, "Could not save the claims: " + e.getMessage());
        return true;
    }

    /** A command that puts the player's claim tool in the mode and tells the player so. */
    private void mode(final @NotNull CommandDispatcher<class_2168> dispatcher, final @NotNull String name,
        final @NotNull FabricClaimModes.Mode mode, final @NotNull MessageKey told)
    {
        dispatcher.register(class_2170.method_9247(name).executes(context ->
        {
            final FabricCommandSender sender = new FabricCommandSender(context.getSource(), claims, feedback);
            final class_3222 player = sender.requirePlayer();
            if (player == null
                || mode == FabricClaimModes.Mode.ADMIN && !sender.checkPermission("griefprevention.adminclaims"))
            {
                return 0;
            }
            if (mode == FabricClaimModes.Mode.SHAPED && !settings.tools().shaped().allowShapedClaims())
            {
                sender.sendError(MessageKey.SHAPED_CLAIMS_DISABLED);
                return 0;
            }
            modes.set(player.method_5667(), mode);
            sender.send(FabricDenialFeedback.TextMode.INFO, told);
            return Command.SINGLE_SUCCESS;
        }));
    }

    /** Where a claim lies, for logs and messages: its world and lowest corner. */
    static @NotNull String friendlyLocation(final @NotNull ClaimSnapshot claim)
    {
        final ClaimBounds bounds = claim.bounds();
        return claim.worldKey() + " " + bounds.minX() + ", " + bounds.minY() + ", " + bounds.minZ();
    }
}
