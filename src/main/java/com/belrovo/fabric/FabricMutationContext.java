package com.belrovo.fabric;

import com.belrovo.protection.ThreadScope;

import java.util.function.Supplier;

import net.minecraft.class_1297;
import net.minecraft.class_2338;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What is changing the world on this thread: the mixins wrap growth, item use, portal travel, some
 * mob goals and player deaths in a context, which the world protection reads when blocks change or
 * entities are added.
 */
@ApiStatus.Internal
public final class FabricMutationContext {

    /**
     * One cause of changes.
     *
     * @param origin where growth started, for a sapling, fungus or mushroom
     * @param actor who acts: the player using an item, the entity travelling through a portal, the dying player
     * @param portal whether the actor is travelling through a portal
     * @param silverfish whether silverfish are waking their friends
     * @param rabbit whether a rabbit is raiding a garden
     * @param death whether the actor is dying
     */
    public record Context(@Nullable class_2338 origin, @Nullable class_1297 actor, boolean portal,
            boolean silverfish, boolean rabbit, boolean death) {
    }

    private static final ThreadScope<Context> CURRENT = new ThreadScope<>();

    private FabricMutationContext() {
    }

    /** Runs the body with the context current, then restores the outer one. */
    public static <T> T during(@NotNull Context context, @NotNull Supplier<T> body) {
        return CURRENT.during(context, body);
    }

    /** The innermost context of this thread, or null outside any. */
    public static @Nullable Context current() {
        return CURRENT.current();
    }
}
