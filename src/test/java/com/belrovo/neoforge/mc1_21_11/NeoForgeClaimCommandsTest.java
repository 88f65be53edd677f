/*
 * Plays scripted sessions through NeoForgeSession on the 1.21.11 adapter and checks the chat
 * replies each player gets, in order. The first session claims land with the golden shovel, then
 * runs the trust, transfer, abandon and ignoreclaims commands while listeners on the NeoForge
 * event bus record each claim event. The second covers the trapped command, the restore-nature
 * modes and buying or selling claim blocks, which works only when a listed mod supplies an
 * economy. The config is written into the game folder before each run.
 */
package com.belrovo.neoforge.mc1_21_11;

import static com.belrovo.neoforge.mc1_21_11.NeoForgeSession.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belrovo.neoforge.mc1_21_11.NeoForgeSession.Step;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeoForgeClaimCommandsTest {
    @TempDir
    Path gameDir;

    @Test
    void trustTransferAbandonAndIgnoringClaimsWorkAndEveryClaimChangeIsPostedOnTheBus() throws Exception {
        // 400 starting claim blocks are enough for the 10 by 10 claim between the corners 10 10
        // and 19 19.
        NeoForgeSession.config(gameDir, "initialClaimBlocks: 400\n");
        List<String> events = new ArrayList<>();
        // The cast makes the lambda a Step, so the listeners are on the bus before the claim
        // commands fire their events.
        String printed = NeoForgeSession.run(gameDir, (Step) () -> {
            NeoForge.EVENT_BUS.addListener((NeoForgeClaimEvents.ClaimCreatedEvent event) ->
                    events.add("created by " + event.getPlayer().getScoreboardName()));
            NeoForge.EVENT_BUS.addListener((NeoForgeClaimEvents.ClaimModifiedEvent event) ->
                    events.add("modified by " + event.getPlayer().getScoreboardName()));
            NeoForge.EVENT_BUS.addListener((NeoForgeClaimEvents.ClaimTransferredEvent event) ->
                    events.add("given to " + event.getNewOwner() + " by " + event.getPlayer().getScoreboardName()));
            NeoForge.EVENT_BUS.addListener((NeoForgeClaimEvents.ClaimDeletedEvent event) ->
                    events.add("deleted by " + event.getPlayer().getScoreboardName()));
        }, "join Alice", "join Bob", "join Olga op", "give Alice golden_shovel", "use Alice 10 64 10",
                "use Alice 19 64 19", "move Alice 10.5 64 7.5 0 0", "useair Alice", "use Alice 10 64 6",
                "move Alice 15 64 15", "move Bob 15 64 15", "move Olga 15 64 15",
                "cmd Alice trust Bob", "cmd Alice trust Nobody", "cmd Bob permissiontrust Olga", "cmd Alice untrust Bob",
                "cmd Bob ignoreclaims", "cmd Olga ignoreclaims", "cmd Olga ignoreclaims",
                "cmd Alice transferclaim Bob", "cmd Olga transferclaim Bob", "cmd Alice abandonclaim",
                "cmd Bob abandonclaim");
        // Bob holds only build trust, so he cannot grant permission trust, and only the op Olga
        // can toggle ignoreclaims, here on and then off. Alice's transfer is refused for lack of
        // permission while Olga's goes through, so the claim is Bob's and Alice may no longer
        // abandon it. Bob's abandon hands back the claim's blocks, leaving him at 400.
        assertPrinted(printed,
                "[to Alice] Gave Bob build trust in this claim.",
                "[to Alice] No player named Nobody is known.",
                "[to Bob] You may not change this claim.",
                "[to Alice] Bob no longer has any trust in this claim.",
                "[to Bob] You do not have permission to do that.",
                "[to Olga] You now ignore claims.",
                "[to Olga] You respect claims again.",
                "[to Alice] You do not have permission to do that.",
                "[to Olga] This claim now belongs to Bob.",
                "[to Alice] You may not change this claim.",
                "[to Bob] Claim abandoned. You have 400 claim blocks left.");
        // Offline players get a name-based UUID built from "OfflinePlayer:" plus the name, so this
        // matches the new owner that the transfer event carries.
        UUID bob = UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes(StandardCharsets.UTF_8));
        // Refused commands post nothing: the failed trust, transfer and abandon add no events.
        assertEquals(List.of("created by Alice", "modified by Alice", "given to " + bob + " by Olga", "deleted by Bob"),
                events);
    }

    @Test
    void trappedPlayersAreMovedOutAndClaimBlocksAreTradedOnlyWithAnEconomy() throws Exception {
        // At a purchase cost of 2, thirty blocks cost 60 coins. Selling 10 yields only 5, so the
        // sale price is not the purchase cost.
        NeoForgeSession.config(gameDir, "initialClaimBlocks: 400\neconomy:\n  claimBlocksEnabled: true\n"
                + "  claimBlocksPurchaseCost: 2\n");
        // Bob stands inside Alice's claim without trust, so trapped schedules the move. 200 ticks
        // are the 10 seconds at 20 ticks a second, and once he has been moved he can build where
        // he stands.
        String printed = NeoForgeSession.runWithMods(gameDir, List.of("economycraft"), "join Alice", "join Bob",
                "join Olga op", "give Alice golden_shovel", "use Alice 10 64 10", "use Alice 19 64 19",
                "move Bob 15 64 15", "cmd Bob trapped", "tick 200", "cmd Bob trapped",
                "money Alice 100", "cmd Alice buyclaimblocks 30", "cmd Alice sellclaimblocks 10",
                "cmd Alice buyclaimblocks ten", "cmd Olga restorenaturefill 3", "cmd Olga restorenatureaggressive",
                "cmd Bob restorenature");
        // Alice's 100-block claim leaves her 300, so buying 30 gives 330 and selling 10 gives 320.
        assertPrinted(printed,
                "[to Bob] Stand still: you will be moved out in 10 seconds.",
                "[to Bob] You can build here, so you are not trapped.",
                "[to Alice] Bought 30 claim blocks for 60 coins. You now have 330 claim blocks left.",
                "[to Alice] Sold 10 claim blocks for 5 coins. You now have 320 claim blocks left.",
                "[to Alice] The amount must be a whole number above zero.",
                "[to Olga] Fill mode: use the claim tool to fill holes within 3 blocks.",
                "[to Olga] Aggressive restore nature mode: use the claim tool to restore land, claimed land too.",
                "[to Bob] You do not have permission to do that.");
        // This run lists no mods, so no economy exists and buying is refused even though the
        // config still enables it.
        assertPrinted(NeoForgeSession.run(gameDir, "join Alice", "cmd Alice buyclaimblocks 5"),
                "[to Alice] No economy is available, so claim blocks cannot be bought or sold.");
    }
}
