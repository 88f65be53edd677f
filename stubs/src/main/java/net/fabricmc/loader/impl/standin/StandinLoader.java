package net.fabricmc.loader.impl.standin;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.MappingResolver;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;

/**
 * The stand-in Fabric loader: the game folder, its {@code config} folder and the loaded mods by id.
 * The game runs in intermediary names, so mapping from intermediary gives the name back unchanged.
 */
public final class StandinLoader implements FabricLoader {
    private static volatile StandinLoader instance;

    private final Path gameDir;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    StandinLoader(Path gameDir) {
        this.gameDir = gameDir;
    }

    /** The loader the stand-in server installed. */
    public static StandinLoader instance() {
        StandinLoader loader = instance;
        if (loader == null) {
            throw new IllegalStateException("No stand-in Fabric loader is running");
        }
        return loader;
    }

    void install() {
        instance = this;
    }

    /** Marks the mod as loaded with the given version. */
    void addMod(String id, String version) throws VersionParsingException {
        Version parsed = Version.parse(version);
        mods.put(id, () -> () -> parsed);
    }

    @Override
    public Path getGameDir() {
        return gameDir;
    }

    @Override
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    @Override
    public MappingResolver getMappingResolver() {
        return (namespace, owner, name, descriptor) -> name;
    }
}
