package com.belrovo.fabric;

import com.belrovo.fabric.mixin.EntityAccessor;

import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.jetbrains.annotations.NotNull;

/** Reads what Minecraft 1.21.x reaches under different names through the one name all of them keep. */
final class FabricVersionCompat
{
    private FabricVersionCompat()
    {
    }

    /** The player's level, read from the entity's field rather than a getter that was renamed. */
    static @NotNull class_3218 level(final @NotNull class_3222 player)
    {
        return (class_3218) ((EntityAccessor) player).griefPrevention$getLevel();
    }
}
