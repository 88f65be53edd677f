/*
 * Enumerates ten block-use categories, from containers to unprotected use.
 */
package com.belrovo.protection;

public enum BlockUseKind
{
    CONTAINER,
    DOOR,
    TRAPDOOR,
    FENCE_GATE,
    BED,
    SWITCH,
    LECTERN,
    LECTERN_BOOK,
    BUILD,
    UNPROTECTED
}
