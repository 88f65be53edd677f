package com.belrovo.fabric;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.messages.MessageKey;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3222;

import org.jetbrains.annotations.NotNull;

/** The mod's commands: each wraps its command source in a {@link FabricCommandSender} and runs its handler. */
final class FabricClaimCommands
{
    private final FabricClaimRepository claims;
    private final FabricDenialFeedback feedback;
    private final FabricClaimModes modes;
    private final FabricSettings settings;

    FabricClaimCommands(final @NotNull FabricClaimRepository claims, final @NotNull FabricDenialFeedback feedback,
        final @NotNull FabricClaimModes modes, final @NotNull FabricSettings settings)
    {
        this.claims = claims;
        this.feedback = feedback;
        this.modes = modes;
        this.settings = settings;
    }

    /** Registers every command with the server's dispatcher. */
    void register(final @NotNull CommandDispatcher<class_2168> dispatcher)
    {
        mode(dispatcher, "basicclaims", FabricClaimModes.Mode.BASIC, MessageKey.MODE_BASIC);
        mode(dispatcher, "adminclaims", FabricClaimModes.Mode.ADMIN, MessageKey.MODE_ADMIN);
        mode(dispatcher, "shapedclaims", FabricClaimModes.Mode.SHAPED, MessageKey.MODE_SHAPED);
        mode(dispatcher, "subdivideclaims", FabricClaimModes.Mode.SUBDIVIDE, MessageKey.MODE_SUBDIVIDE);
        mode(dispatcher, "3dsubdivideclaims", FabricClaimModes.Mode.SUBDIVIDE_3D, MessageKey.MODE_SUBDIVIDE_3D);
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
