package com.belrovo.protection;

import com.belrovo.claims.ClaimSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The claim-edge rule for pistons and liquids, shared by both loaders' world protection: they may
 * cross only within one claim or outside claims, and a refused crossing is reported to the claims on
 * both sides. Positions are the loader's own type.
 */
public final class BoundaryCrossing
{
    /** Takes a refused crossing to one side's claim: where it stood on that side, and whether it came in or went out. */
    public interface Report<P>
    {
        void record(@NotNull ClaimSnapshot claim, @NotNull P at, @NotNull BoundaryViolationAlerts.Direction direction);
    }

    private BoundaryCrossing()
    {
    }

    /**
     * Whether something may cross from {@code from}, in the claim {@code source}, to {@code to}, in the
     * claim {@code target} (null outside claims); a refusal goes to the report for each claim.
     */
    public static <P> boolean allowed(@Nullable ClaimSnapshot source, @NotNull P from, @Nullable ClaimSnapshot target,
            @NotNull P to, @NotNull Report<P> report)
    {
        if (Objects.equals(source, target)) return true;
        if (target != null) report.record(target, to, BoundaryViolationAlerts.Direction.EXTERNAL);
        if (source != null) report.record(source, from, BoundaryViolationAlerts.Direction.INTERNAL);
        return false;
    }

    /**
     * The blocks a piston's move reaches, each to be crossed to from the piston: those it breaks, its
     * head when it extends ({@code head} is null when it retracts), and every block it pushes with the
     * block it is pushed into ({@code pushed}).
     */
    public static <P> @NotNull List<P> pistonReach(@NotNull List<P> toDestroy, @Nullable P head,
            @NotNull List<P> toPush, @NotNull UnaryOperator<P> pushed)
    {
        List<P> reached = new ArrayList<>(toDestroy);
        if (head != null) reached.add(head);
        for (P block : toPush)
        {
            reached.add(block);
            reached.add(pushed.apply(block));
        }
        return reached;
    }
}
