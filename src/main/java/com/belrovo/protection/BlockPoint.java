package com.belrovo.protection;

/**
 * A block position, compared by value.
 */
public record BlockPoint(int x, int y, int z)
{
}
