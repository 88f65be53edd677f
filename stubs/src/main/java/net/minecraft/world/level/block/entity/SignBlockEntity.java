package net.minecraft.world.level.block.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's sign block entity: the player allowed to edit it and whether it is
 * waxed.
 */
public class SignBlockEntity extends BlockEntity {
    private @Nullable UUID playerWhoMayEdit;
    private boolean waxed;

    public SignBlockEntity(BlockPos pos) {
        super(pos);
    }

    public @Nullable UUID getPlayerWhoMayEdit() {
        return playerWhoMayEdit;
    }

    public void setAllowedPlayerEditor(@Nullable UUID playerId) {
        this.playerWhoMayEdit = playerId;
    }

    public boolean isWaxed() {
        return waxed;
    }

    public boolean setWaxed(boolean waxed) {
        boolean changed = this.waxed != waxed;
        this.waxed = waxed;
        return changed;
    }
}
