package com.belrovo.neoforge.bootstrap;

/**
 * Immutable descriptor for one bundled NeoForge adapter.
 *
 * <p>A descriptor carries identity (tag), platform binding (minecraft), wiring (entrypoint),
 * and namespace (mixins) for a single adapter, as read from the adapter index.</p>
 */
final class NeoForgeAdapter {

    /** The adapter identifier. */
    private final String tag;
    /** The Minecraft range this adapter targets, in Maven notation. */
    private final String minecraft;
    /** Fully qualified entrypoint class that implements NeoForgePlatformAdapter. */
    private final String entrypoint;
    /** Mixin package constrained to this adapter. */
    private final String mixins;

    /**
     * Creates an adapter descriptor from the properties index data for one tag.
     *
     * @param tag the adapter identifier
     * @param minecraft the Minecraft range, in Maven notation
     * @param entrypoint the adapter entrypoint class
     * @param mixins the adapter mixin package
     */
    NeoForgeAdapter(String tag, String minecraft, String entrypoint, String mixins) {
        // Values are not checked here; when built by the selector's parse, each is trimmed and
        // non-empty.
        this.tag = tag;
        this.minecraft = minecraft;
        this.entrypoint = entrypoint;
        this.mixins = mixins;
    }

    /**
     * Returns the identifier for this adapter.
     *
     * @return the adapter identifier
     */
    String tag() {
        return tag;
    }

    /**
     * Returns the Minecraft range this adapter targets, in Maven notation.
     *
     * @return the Minecraft range
     */
    String minecraft() {
        return minecraft;
    }

    /**
     * Returns the entrypoint class for this adapter.
     *
     * @return the entrypoint class
     */
    String entrypoint() {
        return entrypoint;
    }

    /**
     * Returns the mixin package constrained to this adapter.
     *
     * @return the mixin package
     */
    String mixins() {
        return mixins;
    }

    /**
     * Reports whether the given mixin package is this adapter's mixin package.
     *
     * @param mixinPackage the mixin package to test
     * @return {@code true} when the package belongs to this adapter
     */
    boolean ownsMixinPackage(String mixinPackage) {
        // Exact string match: a sub-package of the mixin package is not owned, and a null argument
        // gives false.
        return mixins.equals(mixinPackage);
    }

    @Override
    public String toString() {
        // Diagnostic form, for example tag "v1" with range "[26.2,)" prints "v1 ([26.2,))".
        return tag + " (" + minecraft + ")";
    }
}
