package com.mojang.math;

/**
 * Stand-in for Mojang's transformation (a display entity's transform): a parameter type of an
 * invoker mixin.
 */
public final class Transformation {
}
