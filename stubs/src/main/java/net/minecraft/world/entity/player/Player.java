package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's player: name, abilities, inventory and the off-hand item.
 */
public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private ItemStack offHand = ItemStack.EMPTY;

    /**
     * The game's constructor takes a game profile holding this id and name; here they come as
     * separate arguments.
     */
    protected Player(Level level, UUID id, String name) {
        super(level);
        setUUID(id);
        this.name = name;
    }

    public String getScoreboardName() {
        return name;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** The selected hotbar item, or the off-hand item. */
    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : offHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.setItem(inventory.getSelectedSlot(), stack);
        } else {
            offHand = stack;
        }
    }

    public void startFallFlying() {
        fallFlying = true;
    }

    public void stopFallFlying() {
        fallFlying = false;
    }
}
