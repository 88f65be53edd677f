package com.belrovo.fabric;

import com.belrovo.claims.ClaimBlockLedger;

/** The players' claim blocks, kept in the world's data folder beside the claims. */
final class FabricClaimBlockService extends ClaimBlockLedger
{
    FabricClaimBlockService(final int initialClaimBlocks)
    {
        super(initialClaimBlocks);
    }
}
