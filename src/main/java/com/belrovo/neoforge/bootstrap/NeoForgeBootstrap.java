package com.belrovo.neoforge.bootstrap;

import net.neoforged.fml.common.Mod;

/**
 * The class FML constructs for the mod: runs the adapter that the index selects for the running
 * Minecraft version. The id is written out, as the bootstrap links against no adapter tree's
 * classes; it is each tree's {@code ModPlatform.MOD_ID}.
 */
@Mod("griefprevention3d")
public final class NeoForgeBootstrap {

    /**
     * Selects the adapter, or refuses a Minecraft version that no bundled adapter covers, then
     * loads the adapter's entrypoint by name and initializes it.
     */
    public NeoForgeBootstrap() {
        NeoForgeAdapters.Selection selection = NeoForgeAdapters.current();
        NeoForgeAdapter selected = selection.selected();
        if (selected == null) {
            throw selection.unavailable();
        }

        NeoForgePlatformAdapter adapter;
        try {
            Class<?> entrypoint = Class.forName(selected.entrypoint(), true, getClass().getClassLoader());
            if (!NeoForgePlatformAdapter.class.isAssignableFrom(entrypoint)) {
                throw new IllegalStateException("The NeoForge adapter " + selected + " entrypoint "
                        + entrypoint.getName() + " does not implement NeoForgePlatformAdapter.");
            }
            adapter = (NeoForgePlatformAdapter) entrypoint.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not start the NeoForge adapter " + selected + ".", exception);
        }
        adapter.onInitialize();
    }
}
