package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

/**
 * Stand-in for Fabric Loader's ModMetadata: what a mod says about itself.
 */
public interface ModMetadata {
    Version getVersion();
}
