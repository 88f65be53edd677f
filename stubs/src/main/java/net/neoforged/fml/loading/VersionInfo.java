package net.neoforged.fml.loading;

/**
 * Stand-in for FML's version info: the Minecraft version the loader runs.
 */
public record VersionInfo(String mcVersion) {
}
