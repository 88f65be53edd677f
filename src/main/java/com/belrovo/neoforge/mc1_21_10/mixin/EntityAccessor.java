/*
 * Reads an entity's level field directly. Other mixins cast to this accessor to find the world an
 * entity is in.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Entity.class)
public interface EntityAccessor {

    @Accessor("level")
    Level griefPrevention$getLevel();
}
