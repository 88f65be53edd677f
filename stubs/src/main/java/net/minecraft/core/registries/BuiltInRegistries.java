package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;

/**
 * Stand-in for Minecraft's built-in registries: the mob effects.
 */
public final class BuiltInRegistries {
    /** Looks up in MobEffects at call time, so the effects are registered whichever class loads first. */
    public static final Registry<MobEffect> MOB_EFFECT = MobEffects::get;

    private BuiltInRegistries() {
    }
}
