/*
 * Keeps an item use's level, player and hit result, dropping the hand and item stack that
 * Minecraft's context also keeps.
 */
package net.minecraft.world.item.context;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's item-use context: who clicked which block face, in which level.
 */
public class UseOnContext {
    private final Level level;
    private final @Nullable Player player;
    private final BlockHitResult hitResult;

    protected UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemStack,
            BlockHitResult hitResult) {
        this.level = level;
        this.player = player;
        this.hitResult = hitResult;
    }

    public Level getLevel() {
        return level;
    }

    public @Nullable Player getPlayer() {
        return player;
    }

    protected BlockHitResult getHitResult() {
        return hitResult;
    }
}
