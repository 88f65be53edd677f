package com.belrovo.neoforge.mc26_1.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read-only access to the {@code level} field on {@link Entity}.
 */
@Mixin(Entity.class)
public interface EntityAccessor {

    /**
     * Lets mixins that hold only an Entity reference, such as the lightning and potion ones, reach
     * its level.
     */
    @Accessor("level")
    Level griefPrevention$getLevel();
}
