package net.fabricmc.loader.api;

/**
 * Stand-in for Fabric Loader's MappingResolver: maps names into the namespace the game runs in.
 */
@FunctionalInterface
public interface MappingResolver {
    String mapMethodName(String namespace, String owner, String name, String descriptor);
}
