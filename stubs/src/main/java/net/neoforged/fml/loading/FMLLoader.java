package net.neoforged.fml.loading;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for NeoForge's FML loader: only the running loader and its version info, which the mod's
 * bootstrap reads by reflection. FML has the Minecraft version from its launch arguments before any
 * game class loads, when Mixin asks the mod's mixin config plugin which mixins apply; the stand-in
 * launches with {@code -Dstandin.minecraft} (1.21.11 when unset). The stand-in server installs its
 * own before it loads the mod.
 */
public final class FMLLoader {
    private static volatile @Nullable FMLLoader current =
            new FMLLoader(new VersionInfo(System.getProperty("standin.minecraft", "1.21.11")));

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
