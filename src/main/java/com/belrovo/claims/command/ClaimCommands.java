package com.belrovo.claims.command;

import com.belrovo.claims.ClaimSettings;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.ClaimTrustCommandPermissions;
import com.belrovo.claims.ClaimTrustLevel;
import com.belrovo.claims.EventedClaimStore;
import com.belrovo.claims.KnownPlayer;
import com.belrovo.claims.tool.ClaimTool;
import com.belrovo.messages.MessageKey;
import com.belrovo.messages.MessageTone;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The claim commands every loader offers: the claim tool's modes, trust, abandoning, transferring
 * and ignoring claims. Each command wraps its source in the loader's sender and runs its handler;
 * the loader registers its own handlers through {@link #command} too.
 *
 * @param <S> the loader's command source type
 * @param <P> its player type
 * @param <C> its command sender type
 */
public abstract class ClaimCommands<S, P, C extends ClaimCommandSender<P>> {
    /** A command's work on the words typed after its name; false asks for the usage to be shown. */
    @FunctionalInterface
    public interface Handler<C> {
        boolean handle(@NotNull C sender, @NotNull String @NotNull [] args);
    }

    private final EventedClaimStore<P> claims;
    private final ClaimSettings settings;
    private final ClaimTool<P, ?> tool;

    protected ClaimCommands(@NotNull EventedClaimStore<P> claims, @NotNull ClaimSettings settings,
            @NotNull ClaimTool<P, ?> tool) {
        this.claims = claims;
        this.settings = settings;
        this.tool = tool;
    }

    protected abstract @NotNull C sender(@NotNull S source);

    protected abstract @NotNull UUID id(@NotNull P player);

    /** The claim where the player stands: the subdivision there, or with {@code topLevel} its claim. */
    protected abstract @Nullable ClaimSnapshot claimAt(@NotNull P player, boolean topLevel);

    /** The player known to the sender's server by the name or id, or null. */
    protected abstract @Nullable KnownPlayer known(@NotNull C sender, @NotNull String name);

    /** Puts the player's claim tool in the mode of the kind's name. */
    protected abstract void setMode(@NotNull P player, @NotNull ClaimTool.Kind kind);

    /**
     * Registers the shared commands with the server's dispatcher, and the ones every loader has
     * with the loader's handlers: {@code /trapped}, buying and selling claim blocks, restoring nature.
     */
    protected final void registerClaimCommands(@NotNull CommandDispatcher<S> dispatcher, @NotNull Handler<C> trapped,
            @NotNull Handler<C> buy, @NotNull Handler<C> sell, @NotNull Handler<C> restore,
            @NotNull Handler<C> restoreAggressive, @NotNull Handler<C> restoreFill) {
        mode(dispatcher, "basicclaims", ClaimTool.Kind.BASIC, MessageKey.MODE_BASIC);
        mode(dispatcher, "adminclaims", ClaimTool.Kind.ADMIN, MessageKey.MODE_ADMIN);
        mode(dispatcher, "shapedclaims", ClaimTool.Kind.SHAPED, MessageKey.MODE_SHAPED);
        mode(dispatcher, "subdivideclaims", ClaimTool.Kind.SUBDIVIDE, MessageKey.MODE_SUBDIVIDE);
        mode(dispatcher, "3dsubdivideclaims", ClaimTool.Kind.SUBDIVIDE_3D, MessageKey.MODE_SUBDIVIDE_3D);
        command(dispatcher, "trapped", "/trapped", trapped);
        command(dispatcher, "buyclaimblocks", "/buyclaimblocks <amount>", buy);
        command(dispatcher, "sellclaimblocks", "/sellclaimblocks <amount>", sell);
        command(dispatcher, "restorenature", "/restorenature [aggressive | fill [radius]]", restore);
        command(dispatcher, "restorenatureaggressive", "/restorenatureaggressive", restoreAggressive);
        command(dispatcher, "restorenaturefill", "/restorenaturefill [radius]", restoreFill);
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
    protected final void command(@NotNull CommandDispatcher<S> dispatcher, @NotNull String name,
            @NotNull String usage, @NotNull Handler<C> handler) {
        dispatcher.register(LiteralArgumentBuilder.<S>literal(name)
                .executes(context -> run(context.getSource(), usage, handler, new String[0]))
                .then(RequiredArgumentBuilder.<S, String>argument("args", StringArgumentType.greedyString())
                        .executes(context -> run(context.getSource(), usage, handler,
                                StringArgumentType.getString(context, "args").trim().split(" +")))));
    }

    private int run(@NotNull S source, @NotNull String usage, @NotNull Handler<C> handler,
            @NotNull String @NotNull [] args) {
        C sender = sender(source);
        if (handler.handle(sender, args)) {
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
    private boolean trust(@NotNull C sender, @NotNull String @NotNull [] args, @Nullable ClaimTrustLevel level) {
        P player = sender.requirePlayer();
        if (player == null) {
            return true;
        }
        if (args.length != 1) {
            return false;
        }
        ClaimSnapshot claim = claimAt(sender, player);
        if (claim != null && !claims.mayEdit(claim, id(player), player)) {
            sender.sendError(MessageKey.NOT_YOUR_CLAIM);
            return true;
        }
        KnownPlayer target = claim == null ? null : target(sender, args[0]);
        if (target == null) {
            return true;
        }
        boolean edit = level == ClaimTrustLevel.EDIT || claims.trustOf(claim.id(), target.id()) == ClaimTrustLevel.EDIT;
        if (!sender.checkPermission(edit
                ? ClaimTrustCommandPermissions.PERMISSION_TRUST : ClaimTrustCommandPermissions.MANAGE_TRUST)) {
            return true;
        }
        try {
            claims.trust(claim.id(), target.id(), level);
        } catch (IOException e) {
            return saveFailed(sender, e);
        }
        if (level == null) {
            sender.send(MessageTone.SUCCESS, MessageKey.TRUST_REMOVED, target.name());
        } else {
            sender.send(MessageTone.SUCCESS, MessageKey.TRUST_GRANTED, target.name(),
                    level.name().toLowerCase(Locale.ROOT));
        }
        return true;
    }

    /** {@code /abandonclaim}: deletes the claim the player stands in, which they must be able to change. */
    private boolean abandon(@NotNull C sender, @NotNull String @NotNull [] args) {
        P player = sender.requirePlayer();
        ClaimSnapshot claim = player == null ? null : claimAt(sender, player);
        if (claim == null) {
            return true;
        }
        if (!claims.mayEdit(claim, id(player), player)) {
            sender.sendError(MessageKey.NOT_YOUR_CLAIM);
            return true;
        }
        try {
            claims.deleteClaimAs(claim.id(), null, player);
            sender.send(MessageTone.SUCCESS, MessageKey.CLAIM_ABANDONED,
                    String.valueOf(claims.claimBlockBalance(id(player)).remaining()));
        } catch (IOException e) {
            return saveFailed(sender, e);
        }
        return true;
    }

    /** {@code /transferclaim <player>}: an administrator gives the top-level claim they stand in to the player. */
    private boolean transfer(@NotNull C sender, @NotNull String @NotNull [] args) {
        P player = sender.requirePlayer();
        if (player == null || !sender.checkPermission(ClaimTrustCommandPermissions.ADMIN_CLAIMS)) {
            return true;
        }
        if (args.length != 1) {
            return false;
        }
        ClaimSnapshot claim = claimAt(player, true);
        if (claim == null) {
            sender.sendError(MessageKey.CLAIM_EXPIRY_NO_CLAIM);
            return true;
        }
        KnownPlayer target = target(sender, args[0]);
        if (target == null) {
            return true;
        }
        try {
            claims.transferClaim(claim.id(), target.id(), player);
        } catch (IOException e) {
            return saveFailed(sender, e);
        }
        sender.send(MessageTone.SUCCESS, MessageKey.CLAIM_TRANSFERRED, target.name());
        return true;
    }

    /** {@code /ignoreclaims}: switches between ignoring and respecting everyone's claims. */
    private boolean ignoreClaims(@NotNull C sender, @NotNull String @NotNull [] args) {
        P player = sender.requirePlayer();
        if (player == null || !sender.checkPermission("griefprevention.ignoreclaims")) {
            return true;
        }
        boolean ignoring = !claims.isIgnoringClaims(id(player));
        claims.setIgnoringClaims(id(player), ignoring);
        sender.send(MessageTone.SUCCESS, ignoring ? MessageKey.IGNORING_CLAIMS : MessageKey.RESPECTING_CLAIMS);
        return true;
    }

    /** The claim the player stands in; without one they are told so. */
    private @Nullable ClaimSnapshot claimAt(@NotNull C sender, @NotNull P player) {
        ClaimSnapshot claim = claimAt(player, false);
        if (claim == null) {
            sender.sendError(MessageKey.CLAIM_EXPIRY_NO_CLAIM);
        }
        return claim;
    }

    /** The player known by the name; the sender is told when there is none. */
    private @Nullable KnownPlayer target(@NotNull C sender, @NotNull String name) {
        KnownPlayer known = known(sender, name);
        if (known == null) {
            sender.sendError(MessageKey.CLAIM_EXPIRY_PLAYER_NOT_FOUND, name);
        }
        return known;
    }

    private static boolean saveFailed(@NotNull ClaimCommandSender<?> sender, @NotNull IOException e) {
        sender.sendError(MessageKey.CLAIMS_NOT_SAVED, e.getMessage());
        return true;
    }

    /** A command that puts the player's claim tool in the mode and tells the player so. */
    private void mode(@NotNull CommandDispatcher<S> dispatcher, @NotNull String name, @NotNull ClaimTool.Kind kind,
            @NotNull MessageKey told) {
        dispatcher.register(LiteralArgumentBuilder.<S>literal(name).executes(context -> {
            C sender = sender(context.getSource());
            P player = sender.requirePlayer();
            if (player == null
                    || kind == ClaimTool.Kind.ADMIN && !sender.checkPermission(ClaimTrustCommandPermissions.ADMIN_CLAIMS)) {
                return 0;
            }
            if (kind == ClaimTool.Kind.SHAPED && !settings.tools().shaped().allowShapedClaims()) {
                sender.sendError(MessageKey.SHAPED_CLAIMS_DISABLED);
                return 0;
            }
            setMode(player, kind);
            // The new mode starts over: a corner clicked in the old one is not paired with the next click.
            tool.dropFirstCorner(player);
            sender.send(MessageTone.INFO, told);
            return Command.SINGLE_SUCCESS;
        }));
    }
}
