package net.minecraft.world.level.storage;

/**
 * Stand-in for Minecraft's level resource: a path inside the world folder.
 */
public final class LevelResource {
    /** The world folder itself. */
    public static final LevelResource ROOT = new LevelResource(".");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
