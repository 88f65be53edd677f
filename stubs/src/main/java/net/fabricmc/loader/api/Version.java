package net.fabricmc.loader.api;

import net.fabricmc.loader.impl.standin.SemanticVersion;

/**
 * Stand-in for Fabric Loader's Version: a mod's version, comparable with others.
 */
public interface Version extends Comparable<Version> {
    /** Reads a semantic version such as {@code 1.21.11}, {@code 1.21.11-pre1} or {@code 1.21.11-}. */
    static Version parse(String string) throws VersionParsingException {
        return SemanticVersion.parse(string);
    }

    String getFriendlyString();
}
