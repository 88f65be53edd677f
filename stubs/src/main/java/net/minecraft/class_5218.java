package net.minecraft;

/**
 * Stand-in for Minecraft's LevelResource: a path inside the world folder.
 */
public final class class_5218 {
    /** ≈ROOT: the world folder itself. */
    public static final class_5218 field_24188 = new class_5218(".");

    /** The path inside the world folder. */
    public final String path;

    private class_5218(String path) {
        this.path = path;
    }
}
