package com.belrovo.fabric;

import com.belrovo.protection.BlockPoint;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Origin bookkeeping for thrown potions and their clouds. Origins are keyed by the entity
 * instance; a cloud created during a potion impact inherits the origin of that impact.
 */
@ApiStatus.Internal
public final class FabricPotionSources {

    /**
     * Where a potion was thrown from.
     */
    public record Origin(@NotNull String world, @NotNull BlockPoint position) {
    }

    // Weakly keyed by entity instance, so entries go away with the entity.
    private static final Map<Object, Origin> ORIGINS = Collections.synchronizedMap(new WeakHashMap<>());

    /* The origin of the projectile whose impact is currently running on this thread. */
    private record Impact(@Nullable Origin origin) {
    }

    /**
     * Kept per thread, so impacts running on different threads do not see each other's origin.
     */
    private static final ThreadLocal<Impact> IMPACT = new ThreadLocal<>();

    private FabricPotionSources() {
    }

    public static void remember(@NotNull Object projectile, @NotNull Origin origin) {
        // The entry lasts only as long as the projectile instance stays reachable.
        ORIGINS.put(projectile, origin);
    }

    public static @Nullable Origin origin(@NotNull Object entity) {
        return ORIGINS.get(entity);
    }

    /**
     * Runs a projectile's impact with its origin available to {@link #inheritImpactOrigin} and
     * {@link #isPotionImpact}, restoring the previous impact state afterwards.
     */
    public static void duringImpact(@NotNull Object projectile, @NotNull Runnable impact) {
        // Saved so that a nested impact restores the outer one instead of clearing it.
        Impact previous = IMPACT.get();
        // Set even when the origin is null, so isPotionImpact is true during any impact.
        IMPACT.set(new Impact(origin(projectile)));
        try {
            impact.run();
        } finally {
            if (previous == null) {
                IMPACT.remove();
            } else {
                IMPACT.set(previous);
            }
        }
    }

    public static void inheritImpactOrigin(@NotNull Object cloud) {
        Impact impact = IMPACT.get();
        // A cloud created outside an impact, or from a projectile with no origin, gets no entry.
        if (impact != null && impact.origin() != null) {
            remember(cloud, impact.origin());
        }
    }

    public static boolean isPotionImpact() {
        return IMPACT.get() != null;
    }
}
