package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's projectile: a thrown or shot entity and who threw or shot it.
 */
public abstract class Projectile extends Entity {
    private @Nullable Entity owner;

    protected Projectile(Level level) {
        super(level);
    }

    public @Nullable Entity getOwner() {
        return owner;
    }

    public void setOwner(@Nullable Entity owner) {
        this.owner = owner;
    }
}
