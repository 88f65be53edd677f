/*
 * Exposes an entity's level field as griefPrevention$getLevel, which the lightning and potion
 * mixins here use to reach an entity's world.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Entity.class)
public interface EntityAccessor
{
    @Accessor("level")
    Level griefPrevention$getLevel();
}
