/*
 * Scores a claim by walking every block column inside its bounds and adding up weights for the
 * block states that isPlayerBlock accepts. score reads the claim's bounds and the level's height
 * values, skips columns outside a shaped outline, and applies one of three weights to each
 * accepted state: a fixed bonus, a fixed penalty, or a depth-weighted point. The running total is
 * kept as a double so half points can build up, and it is truncated to a long only at the end.
 * isPlayerBlock is a pure classifier that runs once for each scanned position passing the state's
 * first two tests and is not floor bedrock, so its cost grows with the claim's full volume.
 */
package com.belrovo.fabric;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3481;

import org.jetbrains.annotations.NotNull;

/** Estimates how much work a player invested into a claim. */
final class FabricClaimInvestmentScore {
    /** Utility type. */
    private FabricClaimInvestmentScore()
    {
    }

    /** Estimates player-authored blocks contained in {@code claim}. */
    static long score(final @NotNull class_3218 level, final @NotNull ClaimSnapshot claim, final boolean creativeWorld)
    {
        final ClaimBounds bounds = claim.bounds();
        final int minX = bounds.minX();
        final int maxX = bounds.maxX();
        final int minZ = bounds.minZ();
        final int maxZ = bounds.maxZ();
        // The scan starts at whichever is higher, the level's method_31607() value or the claim's
        // own minY. For example, a level value of -64 and a minY of 40 start the scan at 40.
        final int scanBottom = Math.max(level.method_31607(), bounds.minY());
        // The scan stops at the level's method_31600() value, which the loop below treats as
        // inclusive. The claim's own upper Y is never read here.
        final int scanTop = level.method_31600();
        // Positions strictly below method_8615() minus 5 count half a point in the default branch.
        // For example, if method_8615() returns 63, y values up to 57 score 0.5 and y values from
        // 58 upward score 1.0.
        final int deepCutoff = level.method_8615() - 5;
        // A double is used so the 0.5 weights add up exactly before the final truncation.
        double score = 0.0D;
        // A single mutable position is reused for every lookup and moved with method_10103 before
        // each read, rather than allocating a new position per block.
        final class_2338.class_2339 cursor = new class_2338.class_2339();
        // Both the X and Z ranges include their max, so a claim spanning 0 to 9 on each axis
        // visits 100 columns.
        for (int x = minX; x <= maxX; x++)
        {
            for (int z = minZ; z <= maxZ; z++)
            {
                // For shaped bounds the min/max values only form a bounding rectangle, so columns
                // outside the polygon are skipped before any Y work. Rectangular bounds take every
                // column.
                if (bounds.isShaped() && !bounds.containsColumn(x, z))
                {
                    continue;
                }
                for (int y = scanBottom; y <= scanTop; y++)
                {
                    cursor.method_10103(x, y, z);
                    final class_2680 state = level.method_8320(cursor);
                    // A position contributes nothing if it fails either of the state's own tests
                    // or is rejected by isPlayerBlock. Lava in a creative world passes the liquid
                    // test, so its penalty below applies. Bedrock in the five lowest layers is the
                    // world's own floor, not player work.
                    if (state.method_26215() || (state.method_51176() && !(creativeWorld && state.method_27852(class_2246.field_10164)))
                        || (y < level.method_31607() + 5 && state.method_27852(class_2246.field_9987))
                        || !isPlayerBlock(state, level))
                    {
                        continue;
                    }
                    // A field_10034 state earns a flat 10 only outside creative worlds. In a
                    // creative world it falls through to the depth-weighted branch instead.
                    if (state.method_27852(class_2246.field_10034) && !creativeWorld)
                    {
                        score += 10;
                    }
                    else if (creativeWorld && state.method_27852(class_2246.field_10164))
                    {
                        // In creative worlds each field_10164 state subtracts 10, so the total can
                        // go negative. Outside creative, lava is skipped with the other liquids.
                        score -= 10;
                    }
                    else
                    {
                        // Every other accepted state adds 1.0, or 0.5 below deepCutoff. For
                        // example, three such blocks below the cutoff and two above give 3.5.
                        score += y < deepCutoff ? 0.5D : 1.0D;
                    }
                }
            }
        }
        // The cast truncates toward zero, so 3.5 becomes 3 and a negative total such as -9.5
        // becomes -9.
        return (long) score;
    }

    /** Determines whether a block state contributes to the player-investment score. */
    private static boolean isPlayerBlock(final @NotNull class_2680 state, final @NotNull class_3218 level)
    {
        // Exact block matches are checked first. Any state equal to one of these blocks is
        // accepted regardless of its tags, including the two blocks that score weights specially.
        if (state.method_27852(class_2246.field_10034) || state.method_27852(class_2246.field_10380) ||
            state.method_27852(class_2246.field_10443) || state.method_27852(class_2246.field_16328) ||
            state.method_27852(class_2246.field_9980) || state.method_27852(class_2246.field_10181) ||
            state.method_27852(class_2246.field_16333) || state.method_27852(class_2246.field_16334) ||
            state.method_27852(class_2246.field_10312) || state.method_27852(class_2246.field_10200) ||
            state.method_27852(class_2246.field_10228) || state.method_27852(class_2246.field_10336) ||
            state.method_27852(class_2246.field_10099) || state.method_27852(class_2246.field_22092) ||
            state.method_27852(class_2246.field_22093) || state.method_27852(class_2246.field_9983) ||
            state.method_27852(class_2246.field_10167) || state.method_27852(class_2246.field_10425) ||
            state.method_27852(class_2246.field_10025) || state.method_27852(class_2246.field_10546) ||
            state.method_27852(class_2246.field_10375) || state.method_27852(class_2246.field_10504) ||
            state.method_27852(class_2246.field_10009) || state.method_27852(class_2246.field_10445) ||
            state.method_27852(class_2246.field_9989) || state.method_27852(class_2246.field_10056) ||
            state.method_27852(class_2246.field_10065) || state.method_27852(class_2246.field_10416) ||
            state.method_27852(class_2246.field_10552) || state.method_27852(class_2246.field_10104) ||
            state.method_27852(class_2246.field_10266) || state.method_27852(class_2246.field_10540) ||
            state.method_27852(class_2246.field_22423) || state.method_27852(class_2246.field_10033) ||
            state.method_27852(class_2246.field_10576) || state.method_27852(class_2246.field_10535) ||
            state.method_27852(class_2246.field_10105) || state.method_27852(class_2246.field_10414) ||
            state.method_27852(class_2246.field_10485) || state.method_27852(class_2246.field_10333) ||
            state.method_27852(class_2246.field_10593) || state.method_27852(class_2246.field_10327) ||
            state.method_27852(class_2246.field_10260) || state.method_27852(class_2246.field_10179) ||
            state.method_27852(class_2246.field_10223) || state.method_27852(class_2246.field_9973) ||
            state.method_27852(class_2246.field_10362) || state.method_27852(class_2246.field_10036) ||
            state.method_27852(class_2246.field_22089) || state.method_27852(class_2246.field_10164) ||
            state.method_27852(class_2246.field_9987))
        {
            return true;
        }

        // States carrying any of these class_3481 tags are also accepted. This check is reached
        // only when the explicit list above did not match.
        if (state.method_26164(class_3481.field_15471) || state.method_26164(class_3481.field_15481) ||
            state.method_26164(class_3481.field_15479) || state.method_26164(class_3481.field_16443) ||
            state.method_26164(class_3481.field_16584) || state.method_26164(class_3481.field_25147) ||
            state.method_26164(class_3481.field_15495) || state.method_26164(class_3481.field_15487) ||
            state.method_26164(class_3481.field_15469) || state.method_26164(class_3481.field_15459) ||
            state.method_26164(class_3481.field_15504) || state.method_26164(class_3481.field_15500) ||
            state.method_26164(class_3481.field_41282) || state.method_26164(class_3481.field_15493) ||
            state.method_26164(class_3481.field_24076) || state.method_26164(class_3481.field_15490))
        {
            return true;
        }

        // A further explicit list of blocks that are accepted.
        if (state.method_27852(class_2246.field_10285) || state.method_27852(class_2246.field_10615) ||
            state.method_27852(class_2246.field_10560) || state.method_27852(class_2246.field_10282) ||
            state.method_27852(class_2246.field_10363) || state.method_27852(class_2246.field_10523) ||
            state.method_27852(class_2246.field_10301) || state.method_27852(class_2246.field_10359) ||
            state.method_27852(class_2246.field_10381) || state.method_27852(class_2246.field_10085) ||
            state.method_27852(class_2246.field_10205) || state.method_27852(class_2246.field_10201) ||
            state.method_27852(class_2246.field_10234) || state.method_27852(class_2246.field_22108))
        {
            return true;
        }

        // These blocks and tags are rejected. Because the earlier checks return true first, a
        // state matched both above and here is still accepted.
        if (state.method_27852(class_2246.field_10340) || state.method_27852(class_2246.field_28888) ||
            state.method_27852(class_2246.field_10566) || state.method_27852(class_2246.field_10219) ||
            state.method_27852(class_2246.field_10102) || state.method_27852(class_2246.field_10534) ||
            state.method_27852(class_2246.field_10255) || state.method_27852(class_2246.field_10460) ||
            state.method_27852(class_2246.field_10515) || state.method_27852(class_2246.field_10471) ||
            state.method_27852(class_2246.field_9979) || state.method_27852(class_2246.field_10344) ||
            state.method_26164(class_3481.field_15475) || state.method_26164(class_3481.field_15503) ||
            state.method_26164(class_3481.field_25806) || state.method_26164(class_3481.field_25807) ||
            state.method_26164(class_3481.field_29822) || state.method_26164(class_3481.field_15466) ||
            state.method_26164(class_3481.field_15467) || state.method_26164(class_3481.field_29823) ||
            state.method_27852(class_2246.field_10479) || state.method_27852(class_2246.field_10214) ||
            state.method_27852(class_2246.field_10112) || state.method_27852(class_2246.field_10313) ||
            state.method_27852(class_2246.field_10428) || state.method_27852(class_2246.field_10382))
        {
            return false;
        }

        if (level.method_27983() == class_1937.field_25180 && state.method_27852(class_2246.field_10171))
        {
            return false;
        }

        // Any state not matched by an accepting list is rejected, so a block type scores nothing
        // unless one of the lists above names it.
        return false;
    }
}
