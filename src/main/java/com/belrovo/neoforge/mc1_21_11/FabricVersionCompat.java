package com.belrovo.neoforge.mc1_21_11;

import com.belrovo.neoforge.mc1_21_11.mixin.EntityAccessor;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;

/** Reads what Minecraft reaches under different names across versions through the one name all of them keep. */
final class FabricVersionCompat {
    private FabricVersionCompat() {
    }

    /** The player's level, read from the entity's field rather than a getter that was renamed. */
    static @NotNull ServerLevel level(@NotNull ServerPlayer player) {
        return (ServerLevel) ((EntityAccessor) player).griefPrevention$getLevel();
    }
}
