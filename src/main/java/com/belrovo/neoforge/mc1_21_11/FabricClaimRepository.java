package com.belrovo.neoforge.mc1_21_11;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.ClaimTrustLevel;
import com.belrovo.claims.EventedClaimStore;
import com.belrovo.claims.PermissionDefaults;

import java.io.IOException;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The claim store seen through game types: worlds by their dimension key, players by their id and
 * operator status. Changes made here fire the mod's claim events.
 */
final class FabricClaimRepository extends EventedClaimStore<ServerPlayer> {
    /** Operators are players with this permission level or more, as in the server's ops.json. */
    private static final int OPERATOR_LEVEL = 2;

    FabricClaimRepository(@NotNull FabricSettings settings) {
        super(new FabricClaimBlockService(settings.initialClaimBlocks()));
    }

    @Override
    public @NotNull FabricClaimBlockService claimBlockService() {
        return (FabricClaimBlockService) super.claimBlockService();
    }

    /** Loads the claims and claim blocks kept in the server's world folder. */
    void load(@NotNull MinecraftServer server) throws IOException {
        load(server.getWorldPath(LevelResource.ROOT).resolve(ModPlatform.MOD_ID));
    }

    /** The world's key, such as {@code minecraft:overworld}. */
    @NotNull String worldKey(@NotNull Level level) {
        return level.dimension().identifier().toString();
    }

    /** The claim at the block, the subdivision there if it has one. */
    @Nullable ClaimSnapshot findClaimAt(@NotNull Level level, @NotNull BlockPos pos) {
        return findClaimAt(worldKey(level), pos.getX(), pos.getY(), pos.getZ(), false, false).orElse(null);
    }

    /** Whether the player's trust in the claim reaches the level; a player ignoring claims may do anything. */
    boolean allows(@NotNull ClaimSnapshot claim, @NotNull ServerPlayer player, @NotNull ClaimTrustLevel level) {
        return isIgnoringClaims(player.getUUID()) || allows(claim, player.getUUID(), level);
    }

    /** With no permission mod on this loader, every node takes its default for the player's operator status. */
    @Override
    protected boolean hasPermission(@NotNull ServerPlayer player, @NotNull String node) {
        return PermissionDefaults.holds(node, player.hasPermissions(OPERATOR_LEVEL));
    }

    /** Creates a claim in the level for the actor and, when it is made, tells the listeners. */
    @NotNull UpdateClaimResult createClaim(@NotNull Level level, @NotNull ClaimBounds bounds, @Nullable UUID owner,
            @Nullable Long parentId, boolean threeDimensional, @Nullable ServerPlayer actor) throws IOException {
        return createClaim(worldKey(level), bounds, owner, parentId, threeDimensional, actor);
    }

    @Override
    protected void created(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer actor) {
        ModPlatform.fireClaimCreatedIfInstalled(claim, actor);
    }

    @Override
    protected void modified(@NotNull ClaimSnapshot previous, @NotNull ClaimSnapshot updated,
            @Nullable ServerPlayer actor) {
        ModPlatform.fireClaimModifiedIfInstalled(previous, updated, actor);
    }

    @Override
    protected void transferred(@NotNull ClaimSnapshot claim, @NotNull UUID newOwner, @Nullable ServerPlayer actor) {
        ModPlatform.fireClaimTransferredIfInstalled(claim, newOwner, actor);
    }

    @Override
    protected void deleted(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer actor) {
        ModPlatform.fireClaimDeletedIfInstalled(claim, actor);
    }
}
