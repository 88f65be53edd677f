package net.minecraft.world.entity;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's living entity: climbing, gliding and held items.
 */
public abstract class LivingEntity extends Entity {
    /** Set while the entity glides with an elytra. */
    protected boolean fallFlying;

    protected LivingEntity(Level level) {
        super(level);
    }

    /** False: no undead mob is stood in for. */
    public boolean isInvertedHealAndHarm() {
        return false;
    }

    /** True when the entity's block is climbable (a ladder), unless it is a spectator. */
    public boolean onClimbable() {
        return !isSpectator() && level().getBlockState(blockPosition()).is(BlockTags.CLIMBABLE);
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return ItemStack.EMPTY;
    }
}
