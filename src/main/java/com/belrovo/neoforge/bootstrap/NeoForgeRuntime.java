package com.belrovo.neoforge.bootstrap;

/**
 * Minecraft runtime probes for NeoForge.
 *
 * <p>The probes use the same Minecraft version detection as adapter selection.</p>
 */
public final class NeoForgeRuntime {

    private NeoForgeRuntime() {
    }

    /**
     * Returns the running Minecraft version.
     *
     * @return the Minecraft version string
     */
    public static String minecraftVersion() {
        // The first call triggers adapter resolution, so this also throws if the version or the
        // index cannot be read.
        return NeoForgeAdapters.current().minecraftVersion();
    }

    /**
     * Reports whether the running Minecraft version is older than the supplied version.
     *
     * @param version the version to compare against, such as "1.21.1"
     * @return true when the running Minecraft version sorts before the supplied value
     */
    public static boolean isBefore(String version) {
        // Suffixes are ignored, so "1.21.1-rc1" is not before "1.21.1".
        return NeoForgeAdapterSelector.compareVersions(minecraftVersion(), version) < 0;
    }
}
