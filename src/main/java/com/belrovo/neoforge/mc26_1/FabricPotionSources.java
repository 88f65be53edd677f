/*
 * Maps potion projectiles and lingering clouds to the level and block they were fired from, in a
 * synchronized weak-keyed map whose entries drop once the entity is collected. While duringImpact
 * runs a projectile's impact, that projectile's origin sits in a thread-local, so clouds created
 * inside the impact can copy it through inheritImpactOrigin, and isPotionImpact reports whether
 * such an impact is under way on this thread.
 */
package com.belrovo.neoforge.mc26_1;

import com.belrovo.protection.BlockPoint;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tracks where potion projectiles and lingering clouds originated.
 */
@ApiStatus.Internal
public final class FabricPotionSources
{
    /**
     * A potion or lingering-cloud origin.
     *
     * @param world    the level identifier
     * @param position the block position the projectile was fired from
     */
    public record Origin(@NotNull String world, @NotNull BlockPoint position) {}

    // Weak keys so that removed entities do not keep their origins alive.
    private static final Map<Object, Origin> ORIGINS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private FabricPotionSources() {}

    /**
     * Records the firing origin for a potion or lingering cloud.
     *
     * @param projectile the potion projectile or lingering cloud
     * @param origin     the origin details of the projectile
     */
    public static void remember(@NotNull Object projectile, @NotNull Origin origin)
    {
        // A second call for the same projectile replaces the earlier origin.
        ORIGINS.put(projectile, origin);
    }

    /**
     * Retrieves the remembered firing origin for an entity, if available.
     *
     * @param entity the potion projectile or lingering cloud
     * @return the {@link Origin} if it was remembered for this entity, otherwise {@code null}
     */
    @Nullable
    public static Origin origin(@NotNull Object entity)
    {
        // Gives null for an entity that was never remembered or whose entry is gone.
        return ORIGINS.get(entity);
    }

    /**
     * Wrapping the origin lets an impact be marked as running even when the projectile has no
     * known origin, so isPotionImpact still returns true then.
     */
    private record Impact(@Nullable Origin origin) {}
    private static final ThreadLocal<Impact> IMPACT = new ThreadLocal<>();

    /**
     * Runs a projectile's impact logic while tracking the origin of that projectile.
     *
     * @param projectile the impacting projectile
     * @param impact     the impact runnable
     */
    public static void duringImpact(@NotNull Object projectile, @NotNull Runnable impact)
    {
        // Keeping the outer impact lets nested impacts restore it afterwards instead of wiping it.
        Impact previous = IMPACT.get();
        IMPACT.set(new Impact(origin(projectile)));
        try
        {
            impact.run();
        } finally
        {
            // The outermost impact clears the thread-local entirely rather than leaving a stale
            // value on the thread.
            if (previous == null)
                IMPACT.remove();
            else
                IMPACT.set(previous);
        }
    }

    /**
     * Records that a lingering cloud originated from the potion currently impacting.
     *
     * @param cloud the lingering cloud recording its origin
     */
    public static void inheritImpactOrigin(@NotNull Object cloud)
    {
        Impact impact = IMPACT.get();
        // Outside an impact, or for a projectile with no known origin, the cloud gets no entry.
        if (impact != null && impact.origin() != null)
            remember(cloud, impact.origin());
    }

    /**
     * Returns whether the current thread is running a potion impact.
     *
     * @return {@code true} if a potion impact is in progress, {@code false} otherwise
     */
    public static boolean isPotionImpact()
    {
        return IMPACT.get() != null;
    }
}
