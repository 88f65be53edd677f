package net.minecraft;

import java.util.Optional;

/**
 * Stand-in for Minecraft's MobEffects: the effect constants the mod names.
 */
public final class class_1294 {
    /** ≈INSTANT_DAMAGE. */
    public static final class_6880<class_1291> field_5921 = effect("instant_damage");
    /** ≈WEAVING. */
    public static final class_6880<class_1291> field_50119 = effect("weaving");

    private class_1294() {
    }

    private static class_6880<class_1291> effect(String id) {
        class_5321<class_1291> key = new class_5321<>(id);
        return () -> Optional.of(key);
    }
}
