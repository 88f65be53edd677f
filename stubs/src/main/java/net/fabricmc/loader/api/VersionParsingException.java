package net.fabricmc.loader.api;

/**
 * Stand-in for Fabric Loader's VersionParsingException: a version or predicate that cannot be read.
 */
public class VersionParsingException extends Exception {
    public VersionParsingException(String message) {
        super(message);
    }
}
