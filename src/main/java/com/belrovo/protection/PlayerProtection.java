package com.belrovo.protection;

import com.belrovo.claims.ClaimSettings;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.ClaimStore;
import com.belrovo.claims.ClaimTrustLevel;
import com.belrovo.messages.MessageKey;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * The trust rules of the player protection, the same on every loader: a player acting in a claim
 * needs the trust the act takes, unless the world is not protected or the player ignores claims, and
 * a refused player is told whom to ask. A loader's protection extends it with its game's hooks.
 *
 * @param <P> the loader's player type
 * @param <L> its level type
 */
public abstract class PlayerProtection<P, L>
{
    private final ClaimStore claims;
    private final ClaimSettings settings;

    protected PlayerProtection(final @NotNull ClaimStore claims, final @NotNull ClaimSettings settings)
    {
        this.claims = claims;
        this.settings = settings;
    }

    protected abstract @NotNull UUID id(@NotNull P player);

    protected abstract @NotNull String worldKey(@NotNull L level);

    /** The name of the player with the id, as the level's server knows it. */
    protected abstract @NotNull String name(@NotNull L level, @NotNull UUID id);

    /** Tells the player of the refusal, unless the same was told a moment ago. */
    protected abstract void refuse(@NotNull P player, @NotNull MessageKey refusal, @NotNull String owner);

    /**
     * Whether the player lacks the trust in the claim at the position; a refused player is told whose
     * claim it is.
     */
    protected final boolean refuses(final @NotNull P player, final @NotNull L level, final @NotNull BlockPoint pos,
        final @NotNull ClaimTrustLevel trust, final @NotNull MessageKey refusal)
    {
        final String world = worldKey(level);
        final UUID id = id(player);
        if (!settings.world().appliesTo(world) || claims.isIgnoringClaims(id))
        {
            return false;
        }
        final ClaimSnapshot claim = claims.findClaimAt(world, pos.x(), pos.y(), pos.z(), false, false).orElse(null);
        if (claim == null || claims.allows(claim, id, trust))
        {
            return false;
        }
        final UUID owner = claims.effectiveOwnerId(claim);
        refuse(player, refusal, owner == null ? "an administrator" : name(level, owner));
        return true;
    }

    /** Whether using a block of the kind, other than placing one, is refused: it takes container trust. */
    protected final boolean refusesUse(final @NotNull P player, final @NotNull L level, final @NotNull BlockPoint pos,
        final @NotNull BlockUseKind kind)
    {
        return refuses(player, level, pos, ClaimTrustLevel.CONTAINER,
            kind == BlockUseKind.CONTAINER ? MessageKey.NO_CONTAINER_PERMISSION : MessageKey.NO_ACCESS_PERMISSION);
    }
}
