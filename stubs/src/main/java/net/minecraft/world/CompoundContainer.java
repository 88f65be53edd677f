package net.minecraft.world;

/**
 * Stand-in for Minecraft's compound container (a double chest): named by an accessor mixin, which
 * the stand-in host does not apply.
 */
public class CompoundContainer implements Container {
}
