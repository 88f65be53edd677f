package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's fishing hook: the player who cast it, which the game reports as null
 * when its owner is not a player.
 */
public class FishingHook extends Entity {
    private final Player owner;

    public FishingHook(Player owner) {
        super(owner.level());
        this.owner = owner;
    }

    public @Nullable Player getPlayerOwner() {
        return owner;
    }
}
