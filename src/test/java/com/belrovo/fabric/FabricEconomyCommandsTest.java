/*
 * Runs the buy and sell claim-block commands with different economy mods loaded into the session
 * and checks the chat lines they print. Coins and claim blocks carry over from one command to the
 * next within a session, so each expected line depends on the ones before it.
 */
package com.belrovo.fabric;

import static com.belrovo.fabric.FabricSession.assertPrinted;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricEconomyCommandsTest {
    @TempDir
    Path gameDir;

    @Test
    void claimBlocksAreBoughtAndSoldForEconomyCraftCoinsUpToTheCap() throws Exception {
        // Each block costs 2 coins, and at most 60 blocks may be held as bought.
        FabricSession.config(gameDir, "initialClaimBlocks: 400\neconomy:\n  claimBlocksEnabled: true\n"
                + "  claimBlocksMaxBonus: 60\n  claimBlocksPurchaseCost: 2\n");
        // Coins go 100, then 40 after paying 60 for 30 blocks. Buying 40 more would make 70
        // bought, over the cap of 60. Buying 25 costs 50, which is more than 40. Selling 50 pays
        // 25, giving 65, and buying 25 then costs 50, leaving 15 coins and 405 blocks. The last
        // four lines cover a missing amount, a non-number, zero and the console.
        String printed = FabricSession.run(gameDir, List.of("economycraft"), "join Alice", "money Alice 100",
                "cmd Alice buyclaimblocks 30", "cmd Alice buyclaimblocks 40", "cmd Alice buyclaimblocks 25",
                "cmd Alice sellclaimblocks 50", "cmd Alice buyclaimblocks 25", "cmd Alice sellclaimblocks 500",
                "cmd Alice buyclaimblocks", "cmd Alice sellclaimblocks ten", "cmd Alice buyclaimblocks 0",
                "console sellclaimblocks 5");
        assertPrinted(printed,
                "[to Alice] Bought 30 claim blocks for 60 coins. You now have 430 claim blocks left.",
                "[to Alice] You cannot buy 40 more claim blocks: bought blocks are capped at 60.",
                "[to Alice] That costs 50 coins, but you have 40 coins.",
                // Bought blocks go first: all 30, then 20 of the 400 given.
                "[to Alice] Sold 50 claim blocks for 25 coins. You now have 380 claim blocks left.",
                "[to Alice] Bought 25 claim blocks for 50 coins. You now have 405 claim blocks left.",
                "[to Alice] You cannot sell 500 claim blocks: only 405 are free to sell.",
                "[to Alice] Usage: /buyclaimblocks <amount>",
                "[to Alice] The amount must be a whole number above zero.",
                "[to console] Only players can use this command.");
    }

    @Test
    void alliumKeepsTheMoneyAndWithoutAnEconomyOrWithTradingOffNothingIsTraded() throws Exception {
        // No purchase cost is set here, and the lines show 5 blocks priced at 5 coins and 10
        // blocks sold for 5.
        FabricSession.config(gameDir, "initialClaimBlocks: 400\neconomy:\n  claimBlocksEnabled: true\n");
        // Under allium, Alice starts with 0 coins, so her first buy fails. The 5 coins from
        // selling 10 blocks then pay for the next buy, giving 400 - 10 + 5 = 395.
        assertPrinted(FabricSession.run(gameDir, List.of("allium"), "join Alice", "cmd Alice buyclaimblocks 5",
                        "cmd Alice sellclaimblocks 10", "cmd Alice buyclaimblocks 5"),
                "[to Alice] That costs 5 coins, but you have 0 coins.",
                "[to Alice] Sold 10 claim blocks for 5 coins. You now have 390 claim blocks left.",
                "[to Alice] Bought 5 claim blocks for 5 coins. You now have 395 claim blocks left.");
        // With no economy mod loaded, the command is refused outright.
        assertPrinted(FabricSession.run(gameDir, "join Alice", "cmd Alice buyclaimblocks 5"),
                "[to Alice] No economy is available, so claim blocks cannot be bought or sold.");
        // Rewriting the config turns trading off, which refuses the command even with economycraft
        // loaded.
        FabricSession.config(gameDir, "economy:\n  claimBlocksEnabled: false\n");
        assertPrinted(FabricSession.run(gameDir, List.of("economycraft"), "join Alice", "cmd Alice sellclaimblocks 5"),
                "[to Alice] Claim blocks cannot be bought or sold on this server.");
    }
}
