package com.belrovo.claims;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Who holds a permission node when nothing says otherwise: operators hold every node, and players
 * only the everyday ones. Every loader falls back on it.
 */
public final class PermissionDefaults {
    /** Nodes that every player holds unless a permission mod says otherwise. */
    private static final Set<String> EVERYONE = Set.of(
            "griefprevention.trapped",
            "griefprevention.buysellclaimblocks",
            "griefprevention.checkclaimexpiry",
            "griefprevention.scrollresize",
            "griefprevention.managetrust",
            "griefprevention.permissiontrust");

    private PermissionDefaults() {
    }

    /** Whether a player holds the node by default. */
    public static boolean holds(@NotNull String node, boolean operator) {
        return operator || EVERYONE.contains(node);
    }
}
