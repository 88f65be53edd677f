package com.belrovo.protection;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Which worlds claims protect and which of them use creative rules, by dimension id such as
 * {@code minecraft:overworld}.
 */
public final class WorldProtectionSettings
{
    private final Set<String> claimWorlds;
    private final Set<String> creativeWorlds;

    /**
     * @param claimWorlds every world where claims apply, creative worlds included
     * @param creativeWorlds the worlds that use creative rules
     */
    public WorldProtectionSettings(@NotNull Set<String> claimWorlds, @NotNull Set<String> creativeWorlds)
    {
        this.claimWorlds = Set.copyOf(claimWorlds);
        this.creativeWorlds = Set.copyOf(creativeWorlds);
    }

    /** Whether claims apply in the world; elsewhere nothing is restricted. */
    public boolean appliesTo(@NotNull String worldKey)
    {
        return claimWorlds.contains(worldKey);
    }

    /** Whether the world uses creative rules. */
    public boolean creativeRulesApply(@NotNull String worldKey)
    {
        return creativeWorlds.contains(worldKey);
    }
}
