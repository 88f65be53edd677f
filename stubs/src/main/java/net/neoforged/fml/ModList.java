package net.neoforged.fml;

import java.util.Collection;
import java.util.Set;
import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for FML's mod list: the ids of the loaded mods. The stand-in server builds it with
 * {@link #of} before it loads the mod; until then there is none.
 */
public final class ModList {
    private static volatile @Nullable ModList instance;

    private final Set<String> modIds;

    private ModList(Collection<String> modIds) {
        this.modIds = Set.copyOf(modIds);
    }

    /** Makes a list of the given mod ids the loaded one and returns it. */
    public static ModList of(Collection<String> modIds) {
        ModList list = new ModList(modIds);
        instance = list;
        return list;
    }

    public static @Nullable ModList get() {
        return instance;
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }
}
