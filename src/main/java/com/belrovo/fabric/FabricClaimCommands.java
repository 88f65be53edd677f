package com.belrovo.fabric;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;

import org.jetbrains.annotations.NotNull;

/** The mod's commands: each wraps its command source in a {@link FabricCommandSender} and runs its handler. */
final class FabricClaimCommands
{
    private final FabricClaimRepository claims;
    private final FabricDenialFeedback feedback;

    FabricClaimCommands(final @NotNull FabricClaimRepository claims, final @NotNull FabricDenialFeedback feedback)
    {
        this.claims = claims;
        this.feedback = feedback;
    }

    /** Registers every command with the server's dispatcher. */
    void register(final @NotNull CommandDispatcher<class_2168> dispatcher)
    {
    }

    /** Where a claim lies, for logs and messages: its world and lowest corner. */
    static @NotNull String friendlyLocation(final @NotNull ClaimSnapshot claim)
    {
        final ClaimBounds bounds = claim.bounds();
        return claim.worldKey() + " " + bounds.minX() + ", " + bounds.minY() + ", " + bounds.minZ();
    }
}
