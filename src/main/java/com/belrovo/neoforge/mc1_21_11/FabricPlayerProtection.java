package com.belrovo.neoforge.mc1_21_11;

import com.belrovo.claims.ClaimTrustLevel;
import com.belrovo.messages.MessageKey;
import com.belrovo.protection.BlockPoint;
import com.belrovo.protection.BlockUseKind;
import com.belrovo.protection.PlayerProtection;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BrewingStandBlock;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps players to the trust they hold in the claim where they act: breaking, starting to break and
 * placing blocks need build trust; opening containers, using doors, switches, beds and lecterns, and
 * using the claim's creatures, item frames and armor stands need container trust. Hurting those
 * entities is left to the world protection.
 */
final class FabricPlayerProtection extends PlayerProtection<ServerPlayer, Level> {
    private final FabricClaimRepository claims;
    private final FabricDenialFeedback feedback;

    FabricPlayerProtection(@NotNull FabricClaimRepository claims, @NotNull FabricSettings settings,
            @NotNull FabricDenialFeedback feedback) {
        super(claims, settings);
        this.claims = claims;
        this.feedback = feedback;
    }

    /** Registers the listeners; each call adds them again, so it runs once. */
    void register() {
        ModPlatform platform = ModPlatform.current();
        platform.onBlockBreakBefore((level, player, pos, state, blockEntity) -> !(player instanceof ServerPlayer actor)
                || !refuses(actor, level, point(pos), ClaimTrustLevel.BUILD, MessageKey.NO_BUILD_PERMISSION));
        platform.onAttackBlock((player, level, hand, pos, face) -> outcome(player instanceof ServerPlayer actor
                && refuses(actor, level, point(pos), ClaimTrustLevel.BUILD, MessageKey.NO_BUILD_PERMISSION)));
        platform.onUseBlock(this::useBlock);
        platform.onUseEntity((player, level, hand, entity, hit) -> outcome(player instanceof ServerPlayer actor
                && claimed(entity) && refuses(actor, level, point(entity.blockPosition()), ClaimTrustLevel.CONTAINER,
                        MessageKey.NO_ACCESS_PERMISSION)));
    }

    private @NotNull InteractionResult useBlock(@NotNull Player actor, @NotNull Level level,
            @NotNull InteractionHand hand, @NotNull BlockHitResult hit) {
        ItemStack held = actor.getItemInHand(hand);
        BlockUseKind kind = actor.isShiftKeyDown() && held.getItem() instanceof BlockItem ? BlockUseKind.BUILD
                : kind(level.getBlockState(hit.getBlockPos()).getBlock(), held);
        if (!(actor instanceof ServerPlayer player) || kind == BlockUseKind.UNPROTECTED) {
            return InteractionResult.PASS;
        }
        if (kind != BlockUseKind.BUILD) {
            return outcome(refusesUse(player, level, point(hit.getBlockPos()), kind));
        }
        // The block goes beside the clicked one, unless that one is replaced: trust is needed where it lands.
        if (!refuses(player, level, point(new BlockPlaceContext(player, hand, held, hit).getClickedPos()),
                ClaimTrustLevel.BUILD, MessageKey.NO_BUILD_PERMISSION)) {
            return InteractionResult.PASS;
        }
        // Only a server player is refused, so the level is the server's.
        FabricBlockPlaceClimbProtection.deniedPlacement(player, (ServerLevel) level, hand, hit);
        return InteractionResult.FAIL;
    }

    @Override
    protected @NotNull UUID id(@NotNull ServerPlayer player) {
        return player.getUUID();
    }

    @Override
    protected @NotNull String worldKey(@NotNull Level level) {
        return claims.worldKey(level);
    }

    @Override
    protected @NotNull String name(@NotNull Level level, @NotNull UUID id) {
        return FabricPlayerLookup.name(((ServerLevel) level).getServer(), id);
    }

    @Override
    protected void refuse(@NotNull ServerPlayer player, @NotNull MessageKey refusal, @NotNull String owner) {
        feedback.sendRateLimitedError(player, refusal, owner);
    }

    /**
     * What using the block does, by its type; any other block used with a block item in hand takes a
     * placement. A jukebox is a container for the disc it holds; an ender chest is not: it opens its
     * user's own items.
     */
    private static @NotNull BlockUseKind kind(@NotNull Block block, @NotNull ItemStack held) {
        return block instanceof ChestBlock || block instanceof BarrelBlock || block instanceof AbstractFurnaceBlock
                || block instanceof HopperBlock || block instanceof DispenserBlock || block instanceof BrewingStandBlock
                || block instanceof ShulkerBoxBlock || block instanceof JukeboxBlock ? BlockUseKind.CONTAINER
                : block instanceof DoorBlock ? BlockUseKind.DOOR
                : block instanceof TrapDoorBlock ? BlockUseKind.TRAPDOOR
                : block instanceof FenceGateBlock ? BlockUseKind.FENCE_GATE
                : block instanceof BedBlock ? BlockUseKind.BED
                : block instanceof ButtonBlock || block instanceof LeverBlock ? BlockUseKind.SWITCH
                : block instanceof LecternBlock ? BlockUseKind.LECTERN
                : held.getItem() instanceof BlockItem ? BlockUseKind.BUILD : BlockUseKind.UNPROTECTED;
    }

    /** The claim's creatures and what holds or shows items; monsters and players are not the claim's. */
    private static boolean claimed(@NotNull Entity entity) {
        return entity instanceof Animal || entity instanceof HangingEntity || entity instanceof ArmorStand;
    }

    private static @NotNull InteractionResult outcome(boolean refused) {
        return refused ? InteractionResult.FAIL : InteractionResult.PASS;
    }

    private static @NotNull BlockPoint point(@NotNull BlockPos pos) {
        return new BlockPoint(pos.getX(), pos.getY(), pos.getZ());
    }
}
