package com.belrovo.protection;

import org.jetbrains.annotations.ApiStatus;

/**
 * The kind of source that caused an explosion to occur.
 */
@ApiStatus.Internal
public enum ExplosionSourceType
{
    CREEPER,
    WITHER,
    /**
     * Any source that is not a creeper or wither.
     */
    OTHER;
}
