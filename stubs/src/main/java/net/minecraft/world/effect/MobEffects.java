package net.minecraft.world.effect;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Stand-in for Minecraft's mob effects: the effects the mod names, registered under their vanilla
 * ids.
 */
public final class MobEffects {
    private static final Map<Identifier, Holder.Reference<MobEffect>> BY_ID = new HashMap<>();

    public static final Holder<MobEffect> INSTANT_DAMAGE = register("instant_damage");
    public static final Holder<MobEffect> WEAVING = register("weaving");

    private MobEffects() {
    }

    /** The registered effect with that id; what {@code BuiltInRegistries.MOB_EFFECT} answers. */
    public static Optional<Holder.Reference<MobEffect>> get(Identifier id) {
        return Optional.ofNullable(BY_ID.get(id));
    }

    private static Holder<MobEffect> register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Holder.Reference<MobEffect> holder = new Holder.Reference<>(ResourceKey.create(id), new MobEffect());
        BY_ID.put(id, holder);
        return holder;
    }
}
