package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/**
 * Stand-in for Minecraft's effect instance: the effect being applied.
 */
public class MobEffectInstance {
    private final Holder<MobEffect> effect;

    public MobEffectInstance(Holder<MobEffect> effect) {
        this.effect = effect;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }
}
