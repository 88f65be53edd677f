package com.belrovo.neoforge.bootstrap;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import net.neoforged.fml.loading.FMLLoader;

/**
 * Resolves the NeoForge adapter for the running Minecraft version, once per process.
 *
 * <p>Version detection prefers {@code FMLLoader.getCurrent().getVersionInfo()} and falls back to
 * the static {@code FMLLoader.versionInfo()}; both are reached reflectively and read the
 * {@code mcVersion} value. When no adapter matches, {@link Selection#unavailable()} builds a
 * diagnostic naming the detected version and the ranges the bundled adapters cover.</p>
 */
final class NeoForgeAdapters {

    /**
     * Volatile so a selection written by one thread is seen fully constructed by others.
     */
    private static volatile Selection cached;

    private NeoForgeAdapters() {
    }

    /**
     * Returns the resolved adapter selection, computing it on first use.
     *
     * @return the selection for the running Minecraft version
     */
    static Selection current() {
        // No lock: concurrent first callers may each resolve, and the last assignment is the one
        // kept.
        Selection local = cached;
        if (local != null) {
            return local;
        }

        Selection resolved = resolve();
        cached = resolved;
        return resolved;
    }

    private static Selection resolve() {
        // The version is detected before the index is read, so a missing version fails first with
        // its own message.
        String minecraftVersion = detectMinecraftVersion();

        List<NeoForgeAdapter> adapters;
        try {
            adapters = NeoForgeAdapterSelector.readIndex(NeoForgeAdapters.class.getClassLoader());
        } catch (IOException exception) {
            // Rethrown unchecked; the original IOException is kept as the cause.
            throw new IllegalStateException(
                    "GriefPrevention3D could not read its NeoForge adapter index.", exception);
        }

        // A null selection is cached as well; callers decide whether to throw unavailable().
        NeoForgeAdapter selected = NeoForgeAdapterSelector.select(adapters, minecraftVersion);
        return new Selection(minecraftVersion, adapters, selected);
    }

    /**
     * Detects the running Minecraft version, preferring the current loader's version info.
     *
     * @return the Minecraft version string
     * @throws IllegalStateException when no version info is available
     */
    static String detectMinecraftVersion() {
        // Reached reflectively: an absent method or one that throws yields null, and the static
        // versionInfo source is tried next.
        Object current = invoke(FMLLoader.class, null, "getCurrent");
        Object versionInfo = invoke(current, "getVersionInfo");
        String version = versionInfoMcVersion(versionInfo);
        if (version == null) {
            version = versionInfoMcVersion(invoke(FMLLoader.class, null, "versionInfo"));
        }

        if (version == null) {
            throw new IllegalStateException("GriefPrevention3D could not determine the running Minecraft version on NeoForge.");
        }

        return version;
    }

    /**
     * Reads {@code mcVersion} from a version info object, or null when unavailable.
     *
     * @param versionInfo the version info object, possibly null
     * @return the Minecraft version, or null
     */
    private static String versionInfoMcVersion(Object versionInfo) {
        Object value = invoke(versionInfo, "mcVersion");
        // An empty version string counts as unavailable.
        return value != null && !value.toString().isEmpty() ? value.toString() : null;
    }

    /**
     * Invokes a zero-argument method on an object reflectively, or returns null on any failure.
     *
     * @param instance the object to invoke on, or null
     * @param methodName the method name with no arguments
     * @return the method result, or null when the method is absent or threw
     */
    private static Object invoke(Object instance, String methodName) {
        // A null receiver, such as a failed earlier call, short-circuits to null.
        if (instance == null) {
            return null;
        }

        return invoke(instance.getClass(), instance, methodName);
    }

    /**
     * Invokes a zero-argument method by name on a class, reflectively, or returns null on failure.
     *
     * @param type the class to look the method up on
     * @param instance the receiver for an instance method, or null for a static method
     * @param methodName the method name with no arguments
     * @return the method result, or null when the method is absent or threw
     */
    private static Object invoke(Class<?> type, Object instance, String methodName) {
        try {
            // getMethod finds only public methods, inherited ones included.
            Method method = type.getMethod(methodName);
            return method.invoke(instance);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Immutable result of adapter resolution.
     */
    static final class Selection {

        /** The detected Minecraft version. */
        private final String minecraftVersion;

        /** The declared adapters. */
        private final List<NeoForgeAdapter> adapters;

        /** The selected adapter, or null when none match. */
        private final NeoForgeAdapter selected;

        Selection(String minecraftVersion, List<NeoForgeAdapter> adapters, NeoForgeAdapter selected) {
            this.minecraftVersion = minecraftVersion;
            this.adapters = adapters;
            this.selected = selected;
        }

        /**
         * Returns the detected Minecraft version.
         *
         * @return the detected Minecraft version
         */
        String minecraftVersion() {
            return minecraftVersion;
        }

        /**
         * Returns the selected adapter, or null when none match.
         *
         * @return the selected adapter, or null
         */
        NeoForgeAdapter selected() {
            return selected;
        }

        /**
         * Builds the exception but does not throw it; the message names the detected version and
         * every bundled range.
         */
        IllegalStateException unavailable() {
            return new IllegalStateException(
                    "GriefPrevention3D does not support Minecraft " + minecraftVersion + " on NeoForge."
                            + " Bundled adapters cover: " + NeoForgeAdapterSelector.describe(adapters) + ".");
        }
    }
}
