package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.impl.standin.StandinLoader;

/**
 * Stand-in for Fabric Loader's FabricLoader: the running loader, its folders and its mods.
 */
public interface FabricLoader {
    /** The loader the stand-in server set up. */
    static FabricLoader getInstance() {
        return StandinLoader.instance();
    }

    Path getGameDir();

    Path getConfigDir();

    boolean isModLoaded(String id);

    Optional<ModContainer> getModContainer(String id);

    MappingResolver getMappingResolver();
}
