package com.belrovo.fabric;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.ClaimTrustLevel;
import com.belrovo.claims.EventedClaimStore;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The claim store seen through game types: worlds by their dimension key, players by their id and
 * permissions. Changes made here fire the mod's claim events.
 */
final class FabricClaimRepository extends EventedClaimStore<class_3222>
{
    /** Operators are players with this permission level or more, as in the server's ops.json. */
    private static final int OPERATOR_LEVEL = 2;

    private final FabricPermissionResolver permissions;

    FabricClaimRepository(final @NotNull FabricSettings settings, final @NotNull FabricPermissionResolver permissions)
    {
        super(new FabricClaimBlockService(settings.initialClaimBlocks()));
        this.permissions = permissions;
    }

    @Override
    public @NotNull FabricClaimBlockService claimBlockService()
    {
        return (FabricClaimBlockService) super.claimBlockService();
    }

    /** Loads the claims and claim blocks kept in the server's world folder. */
    void load(final @NotNull MinecraftServer server) throws IOException
    {
        load(server.method_27050(class_5218.field_24188).resolve(ModPlatform.MOD_ID));
    }

    /** The world's key, such as {@code minecraft:overworld}. */
    @NotNull String worldKey(final @NotNull class_1937 level)
    {
        return level.method_27983().method_29177().toString();
    }

    /** The claim at the block, the subdivision there if it has one. */
    @Nullable ClaimSnapshot findClaimAt(final @NotNull class_1937 level, final @NotNull class_2338 pos)
    {
        return findClaimAt(worldKey(level), pos.method_10263(), pos.method_10264(), pos.method_10260(), false, false)
            .orElse(null);
    }

    /** Whether the player's trust in the claim reaches the level; a player ignoring claims may do anything. */
    boolean allows(final @NotNull ClaimSnapshot claim, final @NotNull class_3222 player, final @NotNull ClaimTrustLevel level)
    {
        return isIgnoringClaims(player.method_5667()) || allows(claim, player.method_5667(), level);
    }

    @Override
    protected boolean hasPermission(final @NotNull class_3222 player, final @NotNull String node)
    {
        return FabricPermissionDefaults.resolve(node, key -> permissions.permissionValue(player.method_5667(), key),
            isOperator(player));
    }

    /** Resolves a node for a player who may be offline; the answer may come on another thread. */
    @NotNull CompletableFuture<Boolean> hasPermissionOffline(final @NotNull UUID playerId, final @NotNull String node,
        final boolean operator)
    {
        return permissions.resolveOffline(playerId, node, operator);
    }

    static boolean isOperator(final @NotNull class_3222 player)
    {
        return player.method_5687(OPERATOR_LEVEL);
    }

    /** Creates a claim in the level for the actor and, when it is made, tells the listeners. */
    @NotNull UpdateClaimResult createClaim(final @NotNull class_1937 level, final @NotNull ClaimBounds bounds,
        final @Nullable UUID owner, final @Nullable Long parentId, final boolean threeDimensional,
        final @Nullable class_3222 actor) throws IOException
    {
        return createClaim(worldKey(level), bounds, owner, parentId, threeDimensional, actor);
    }

    @Override
    protected void created(final @NotNull ClaimSnapshot claim, final @Nullable class_3222 actor)
    {
        ModPlatform.fireClaimCreatedIfInstalled(claim, actor);
    }

    @Override
    protected void modified(final @NotNull ClaimSnapshot previous, final @NotNull ClaimSnapshot updated,
        final @Nullable class_3222 actor)
    {
        ModPlatform.fireClaimModifiedIfInstalled(previous, updated, actor);
    }

    @Override
    protected void transferred(final @NotNull ClaimSnapshot claim, final @NotNull UUID newOwner,
        final @Nullable class_3222 actor)
    {
        ModPlatform.fireClaimTransferredIfInstalled(claim, newOwner, actor);
    }

    @Override
    protected void deleted(final @NotNull ClaimSnapshot claim, final @Nullable class_3222 actor)
    {
        ModPlatform.fireClaimDeletedIfInstalled(claim, actor);
    }
}
