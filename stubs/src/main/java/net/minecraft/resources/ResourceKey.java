package net.minecraft.resources;

/**
 * Stand-in for Minecraft's resource key: the id of a registered value. Keys are constants and
 * compared by identity, as the game's interned keys are.
 */
public final class ResourceKey<T> {
    private final Identifier identifier;

    private ResourceKey(Identifier identifier) {
        this.identifier = identifier;
    }

    /** A new key; the game takes the registry's key too, which nothing here needs. */
    public static <T> ResourceKey<T> create(Identifier identifier) {
        return new ResourceKey<>(identifier);
    }

    public Identifier identifier() {
        return identifier;
    }
}
