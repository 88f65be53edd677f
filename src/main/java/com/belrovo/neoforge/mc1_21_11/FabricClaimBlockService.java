package com.belrovo.neoforge.mc1_21_11;

import com.belrovo.claims.ClaimBlockLedger;

/** The players' claim blocks, kept in the world's data folder beside the claims. */
final class FabricClaimBlockService extends ClaimBlockLedger {
    FabricClaimBlockService(int initialClaimBlocks) {
        super(initialClaimBlocks);
    }
}
