package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;

/**
 * Stand-in for Minecraft's built-in registries: the mob effects and the items.
 */
public final class BuiltInRegistries {
    /** Looks up in MobEffects at call time, so the effects are registered whichever class loads first. */
    public static final Registry<MobEffect> MOB_EFFECT = MobEffects::get;

    /** The items, each under the id it was made with. */
    public static final DefaultedRegistry<Item> ITEM = item -> Item.REGISTRY.entrySet().stream()
            .filter(entry -> entry.getValue() == item).map(entry -> Identifier.withDefaultNamespace(entry.getKey()))
            .findFirst().orElseThrow();

    private BuiltInRegistries() {
    }
}
