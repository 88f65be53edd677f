package com.belrovo.neoforge.mc1_21_11;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;

/** Names players for the log. */
final class FabricPlayerLookup {
    private FabricPlayerLookup() {
    }

    static @NotNull String nameOf(@NotNull ServerPlayer player) {
        return player.getScoreboardName();
    }
}
