package net.minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's DamageSource: a kind of damage and the entity responsible for it.
 */
public class class_1282 {
    private final @Nullable class_1297 attacker;

    public class_1282(@Nullable class_1297 attacker) {
        this.attacker = attacker;
    }

    /** ≈getEntity: the entity responsible, such as the shooter of an arrow. */
    public @Nullable class_1297 method_5529() {
        return attacker;
    }
}
