package com.belrovo.neoforge.mc1_21_10;

import com.belrovo.protection.BlockPoint;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tracks where potion projectiles came from, and passes that origin on to
 * clouds spawned while a potion impact is underway on the current thread.
 */
@ApiStatus.Internal
public final class FabricPotionSources {
    private FabricPotionSources() {
    }

    /** Where a potion projectile came from. */
    public record Origin(@NotNull String world, @NotNull BlockPoint position) {
    }

    /**
     * Weak keys let projectiles and clouds drop out once nothing else references them; WeakHashMap
     * alone is not thread-safe, hence the synchronized wrapper.
     */
    private static final Map<Object, Origin> ORIGINS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Per thread, so an impact on one thread is never seen by clouds spawned on another.
     */
    private static final ThreadLocal<Impact> IMPACT = new ThreadLocal<>();

    public static void remember(@NotNull Object projectile, @NotNull Origin origin) {
        ORIGINS.put(projectile, origin);
    }

    public static @Nullable Origin origin(@NotNull Object entity) {
        return ORIGINS.get(entity);
    }

    /**
     * Runs one potion impact with the projectile's origin as the current impact.
     * An impact nested inside another restores the outer one on the way out.
     */
    public static void duringImpact(@NotNull Object projectile, @NotNull Runnable impact) {
        Impact previous = IMPACT.get();
        // Set even when the origin is unknown, so isPotionImpact() is still true during the
        // impact.
        IMPACT.set(new Impact(origin(projectile)));
        try {
            impact.run();
        } finally {
            if (previous == null) {
                // Removed rather than set to null so the thread keeps no entry once the outermost
                // impact ends.
                IMPACT.remove();
            } else {
                IMPACT.set(previous);
            }
        }
    }

    /**
     * Carries the current impact's origin onto a cloud spawned while one is
     * underway. Outside an impact, or with no known origin, nothing is recorded.
     */
    public static void inheritImpactOrigin(@NotNull Object cloud) {
        Impact impact = IMPACT.get();
        if (impact != null && impact.origin() != null) {
            remember(cloud, impact.origin());
        }
    }

    /** Whether a potion impact is underway on this thread. */
    public static boolean isPotionImpact() {
        return IMPACT.get() != null;
    }

    private record Impact(@Nullable Origin origin) {
    }
}
