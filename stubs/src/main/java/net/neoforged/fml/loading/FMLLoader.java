package net.neoforged.fml.loading;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for NeoForge's FML loader: only the running loader and its version info, which the mod's
 * bootstrap reads by reflection. The stand-in server installs it before it loads the mod.
 */
public final class FMLLoader {
    private static volatile @Nullable FMLLoader current;

    private final VersionInfo versionInfo;

    public FMLLoader(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    /** Makes the given loader the running one; null leaves no loader running. */
    public static void setCurrent(@Nullable FMLLoader loader) {
        current = loader;
    }

    public static @Nullable FMLLoader getCurrent() {
        return current;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }
}
