package com.belrovo.neoforge.mc1_21_11;

import com.belrovo.protection.BlockPoint;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a potion came from.
 *
 * <p>Origins are remembered per projectile or cloud, and the potion impact being delivered on the current thread is
 * tracked so that a cloud spawned during it can inherit the impact's origin.
 */
@ApiStatus.Internal
public final class FabricPotionSources
{

    /**
     * Where a potion came from.
     *
     * @param world the world key
     * @param position the block the potion originates from
     */
    public record Origin(@NotNull String world, @NotNull BlockPoint position)
    {
    }

    /**
     * Origins by projectile or cloud. Weak, so entities that are collected drop out.
     */
    private static final Map<Object, Origin> ORIGINS = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * The impact being delivered on this thread. A nested impact replaces it for its duration and then restores it.
     *
     * @param origin the origin being delivered, or {@code null} when the projectile has none
     */
    private record Impact(@Nullable Origin origin)
    {
    }

    /**
     * Each thread keeps its own impact, so deliveries on different threads never see each other's
     * origin.
     */
    private static final ThreadLocal<Impact> IMPACT = new ThreadLocal<>();

    private FabricPotionSources()
    {
    }

    /**
     * Records where this projectile or cloud came from.
     *
     * @param projectile the thrown potion, or the cloud forming from it
     * @param origin where it came from
     */
    public static void remember(@NotNull Object projectile, @NotNull Origin origin)
    {
        // The map is synchronized because projectiles and clouds may be recorded from more than
        // one thread.
        ORIGINS.put(projectile, origin);
    }

    /**
     * @param entity a projectile or a cloud
     * @return where it came from, or {@code null} when unknown
     */
    public static @Nullable Origin origin(@NotNull Object entity)
    {
        return ORIGINS.get(entity);
    }

    /**
     * Runs {@code impact} with {@code projectile}'s origin in force, restoring whatever was in force before.
     *
     * @param projectile the thrown potion being delivered
     * @param impact the callback delivering it
     */
    public static void duringImpact(@NotNull Object projectile, @NotNull Runnable impact)
    {
        Impact previous = IMPACT.get();
        // The origin is wrapped in an Impact so that isPotionImpact stays true even when the
        // projectile has no known origin.
        IMPACT.set(new Impact(origin(projectile)));
        try
        {
            impact.run();
        }
        finally
        {
            // The previous impact is restored so nesting works. When there was none, the value is
            // removed rather than set to null, which leaves nothing behind on the thread.
            if (previous == null) IMPACT.remove();
            else IMPACT.set(previous);
        }
    }

    /**
     * A cloud that comes into being during an impact takes the impact's origin, if it has one.
     *
     * @param cloud the cloud that just spawned
     */
    public static void inheritImpactOrigin(@NotNull Object cloud)
    {
        Impact impact = IMPACT.get();
        // When there is no impact, or an impact with no origin, the cloud is left without an
        // origin.
        if (impact == null || impact.origin() == null) return;
        remember(cloud, impact.origin());
    }

    /**
     * @return {@code true} while a potion impact is being delivered on this thread
     */
    public static boolean isPotionImpact()
    {
        return IMPACT.get() != null;
    }

}
