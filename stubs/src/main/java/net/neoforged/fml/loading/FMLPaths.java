package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for FML's paths: the game folder and its config folder. They start in the working
 * directory; the stand-in server calls {@link #loadAbsolutePaths} with its own game folder.
 */
public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;
    private Path absolute;

    FMLPaths(String relative) {
        this.relative = relative;
        this.absolute = Path.of(relative).toAbsolutePath().normalize();
    }

    /** Puts every path under the given game folder and creates the folders. */
    public static void loadAbsolutePaths(Path gameDir) {
        for (FMLPaths path : values()) {
            path.absolute = gameDir.resolve(path.relative).toAbsolutePath().normalize();
            try {
                Files.createDirectories(path.absolute);
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
    }

    public Path get() {
        return absolute;
    }
}
