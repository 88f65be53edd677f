package com.belrovo.fabric.mc26_1.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes an entity's world for policies that need level context from mixins.
 */
@Mixin(Entity.class)
public interface EntityAccessor {

    /**
     * Reads the level field directly, for mixins that hold only the entity itself.
     */
    @Accessor("level")
    Level griefPrevention$getLevel();
}
