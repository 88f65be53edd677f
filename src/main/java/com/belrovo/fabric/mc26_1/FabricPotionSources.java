package com.belrovo.fabric.mc26_1;

import com.belrovo.protection.BlockPoint;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Records where thrown potions came from, and lets entities spawned during a potion's impact
 * (such as area effect clouds) inherit that origin.
 */
@ApiStatus.Internal
public final class FabricPotionSources {
    /**
     * Where a potion came from: a world and a block position.
     */
    public record Origin(@NotNull String world, @NotNull BlockPoint position) {
    }

    // Weak keys, so a tracked projectile or cloud can still be garbage-collected.
    private static final Map<Object, Origin> ORIGINS = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * The wrapper separates "an impact with unknown origin" from "no impact at all".
     * isPotionImpact is true in both of the impact cases.
     */
    private record Impact(@Nullable Origin origin) {
    }

    /**
     * The impact state is per thread, so impacts on different threads never see each other's
     * origin.
     */
    private static final ThreadLocal<Impact> IMPACT = new ThreadLocal<>();

    private FabricPotionSources() {
    }

    public static void remember(@NotNull Object projectile, @NotNull Origin origin) {
        ORIGINS.put(projectile, origin);
    }

    public static @Nullable Origin origin(@NotNull Object entity) {
        return ORIGINS.get(entity);
    }

    /**
     * Runs the impact work of a projectile with its origin installed on this thread for the
     * duration, so anything spawned during the impact can inherit it. Nested calls restore the
     * enclosing impact when they finish.
     */
    public static void duringImpact(@NotNull Object projectile, @NotNull Runnable impact) {
        // The enclosing impact, if any, is saved so a nested impact can restore it afterwards.
        Impact previous = IMPACT.get();
        IMPACT.set(new Impact(origin(projectile)));
        try {
            impact.run();
        } finally {
            if (previous == null) {
                // Outside any impact, the value is removed rather than set to null, so nothing
                // stays attached to the thread.
                IMPACT.remove();
            } else {
                IMPACT.set(previous);
            }
        }
    }

    /**
     * Records the current impact's origin, if there is one, against an entity just spawned
     * during that impact.
     */
    public static void inheritImpactOrigin(@NotNull Object cloud) {
        Impact impact = IMPACT.get();
        // An entity spawned during an impact with no known origin records nothing.
        if (impact != null && impact.origin() != null) {
            remember(cloud, impact.origin());
        }
    }

    /**
     * Whether a potion impact is in progress on this thread.
     */
    public static boolean isPotionImpact() {
        return IMPACT.get() != null;
    }
}
