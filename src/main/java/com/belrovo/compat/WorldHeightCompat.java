package com.belrovo.compat;

import org.bukkit.World;

/** Version-dependent world height bounds. */
public interface WorldHeightCompat {

    /**
     * Lower Y bound of the given world.
     */
    int minHeight(World world);

    /**
     * Upper Y bound of the given world.
     */
    int maxHeight(World world);
}
