/*
 * Checks that a claim stops strangers from breaking, placing, opening and using things inside it.
 * Most tests use scripted sessions through claimed, which makes Alice's 10 to 19 claim and then
 * joins Bob. Where a result is not printed, the tests instead read live player objects captured
 * through ModPlatform's join hook. One test reuses the game folder across two runs to show that a
 * claim is enforced again after a restart.
 */
package com.belrovo.fabric;

import static com.belrovo.fabric.FabricSession.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovo.StandinSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.loader.impl.standin.FabricStandinServer;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1429;
import net.minecraft.class_1533;
import net.minecraft.class_1548;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricPlayerProtectionTest {
    @TempDir
    Path gameDir;

    /** Alice claims x and z 10 to 19 with the claim tool, then the lines run with Bob as a stranger there. */
    private String claimed(String... lines) throws Exception {
        // The two tool clicks at opposite corners create the claim before Bob joins.
        List<String> all = new ArrayList<>(List.of("join Alice", "give Alice golden_shovel", "use Alice 10 64 10",
                "use Alice 19 64 19", "join Bob"));
        all.addAll(List.of(lines));
        return FabricSession.run(gameDir, all.toArray(new String[0]));
    }

    @Test
    void aStrangerMayNotBreakPlaceOrOpenAnythingInAClaimButTheOwnerMay() throws Exception {
        // The chest at 12, 12 and the iron_door at 14, 14 are inside the claim. The stone at 9,
        // 64, 16 is one block outside it, and clicking its east face would put the new block at
        // 10, 64, 16, which is inside.
        String printed = claimed("setblock 12 64 12 chest", "setblock 14 64 14 iron_door", "setblock 9 64 16 stone",
                "break Bob 12 64 12", "use Bob 12 64 12", "use Bob 14 64 14", "give Bob stone",
                // Clicked outside, the block would land inside the claim.
                "use Bob 9 64 16 east", "place Bob stone 30 64 30",
                "join Olga op", "give Olga golden_shovel", "cmd Olga adminclaims", "use Olga 40 64 40",
                "use Olga 49 64 49", "place Bob stone 45 64 45",
                "place Alice stone 13 64 13", "use Alice 12 64 12", "break Alice 12 64 12");
        // Bob is refused on each claimed block and in Olga's admin claim at 40 to 49, but his
        // placement at 30, 30, outside any claim, succeeds. Alice, as owner, may use, place and
        // break.
        assertPrinted(printed,
                "Bob could not break minecraft:chest at 12 64 12",
                "[to Bob] You need permission from Alice to build here.",
                "[to Bob] You need permission from Alice to open containers here.",
                "Bob used 12 64 12: FAIL",
                "[to Bob] You need permission from Alice to use that here.",
                "Bob used 14 64 14: FAIL",
                "Bob used 9 64 16: FAIL",
                "Bob placed minecraft:stone at 30 64 30",
                "[to Bob] You need permission from an administrator to build here.",
                "Alice used 12 64 12: PASS",
                "Alice placed minecraft:stone at 13 64 13",
                "Alice broke minecraft:chest at 12 64 12");
        // The refused east-face placement must leave no block at 10, 64, 16.
        assertFalse(printed.contains("Bob placed minecraft:stone at 10 64 16"), printed);
    }

    @Test
    void aSneakingPlayerPlacesTheBlockInHandSoContainerTrustIsNotEnough() throws Exception {
        // Filled by the join hook that the first step registers, so later steps can reach Bob's
        // player object by name.
        Map<String, class_3222> players = new HashMap<>();
        // Steps run in order with the console lines. The hook step comes first so it sees both
        // joins. The method_5660(true) step runs just before Bob's click, after he has container
        // trust and holds stone.
        String printed = StandinSession.run(console -> FabricStandinServer.run(gameDir, List.of(), console),
                (StandinSession.Step) () -> ModPlatform.current().onPlayerJoin((player, server) -> players.put(player.method_5820(), player)),
                "join Alice", "give Alice golden_shovel", "use Alice 10 64 10", "use Alice 19 64 19", "join Bob",
                "setblock 12 64 12 chest", "cmd Alice containertrust Bob", "give Bob stone",
                (StandinSession.Step) () -> players.get("Bob").method_5660(true), "use Bob 12 64 12");
        // Container trust alone would let Bob open the chest, but with stone in hand the click
        // counts as placing, which needs build trust.
        assertPrinted(printed, "[to Bob] You need permission from Alice to build here.", "Bob used 12 64 12: FAIL");
    }

    @Test
    void aStrangerWhosePlacementUnderHisFeetWasRefusedIsSetBackWhenHeRisesOntoIt() throws Exception {
        // Bob stands on the stone at y 63 and tries to place a block at his feet. When he then
        // rises to y 65, he is sent a position packet that puts him back at y 64.
        String printed = claimed("setblock 12 63 12 stone", "move Bob 12.5 64 12.5", "place Bob stone 12 64 12",
                "move Bob 12.5 65 12.5");
        assertPrinted(printed, "[to Bob] You need permission from Alice to build here.",
                "[packet to Bob] position 12.5 64.0 12.5");
    }

    @Test
    void aClaimMadeBeforeARestartIsStillEnforcedAfterIt() throws Exception {
        // The first run makes the claim and stops. The second reuses gameDir, so the refusal shows
        // the claim was loaded back after the restart.
        claimed();
        String printed = FabricSession.run(gameDir, "join Bob", "place Bob stone 12 64 12");
        assertPrinted(printed, "[to Bob] You need permission from Alice to build here.", "Bob used 12 64 12: FAIL");
    }

    @Test
    void usingTheClaimsAnimalsAndItemFramesNeedsContainerTrustButMonstersAreFair() throws Exception {
        Map<String, class_1269> used = new HashMap<>();
        Map<String, class_3222> players = new HashMap<>();
        // check is a marker line: the reader below acts on it and never passes it to the console.
        String lines = "join Alice\ngive Alice golden_shovel\nuse Alice 10 64 10\nuse Alice 19 64 19\njoin Bob\ncheck\nstop";
        FabricStandinServer.run(gameDir, List.of(), new BufferedReader(new StringReader(lines)) {
            @Override
            public String readLine() throws IOException {
                // Registers the join hook while no player has been recorded, so the hook is in
                // place before the join lines run.
                if (players.isEmpty()) {
                    ModPlatform.current().onPlayerJoin((player, server) -> players.put(player.method_5820(), player));
                }
                String line = super.readLine();
                if ("check".equals(line)) {
                    class_3222 bob = players.get("Bob");
                    // Three entities are placed at 12.5, 64, 12.5, inside the claim. Each player
                    // uses each of them through UseEntityCallback, with hand field_5808 and a null
                    // hit result.
                    for (class_1297 entity : List.of(new class_1429(bob.method_51469()), new class_1533(bob.method_51469()),
                            new class_1548(bob.method_51469()))) {
                        entity.method_5859(12.5, 64, 12.5);
                        for (class_3222 player : players.values()) {
                            used.put(player.method_5820() + " " + entity.getClass().getSimpleName(), UseEntityCallback.EVENT
                                    .invoker().interact(player, player.method_51469(), class_1268.field_5808, entity, null));
                        }
                    }
                    // Skips the check line by returning the line after it, here stop.
                    line = super.readLine();
                }
                return line;
            }
        });
        // Bob, with no trust, gets field_5814 for class_1429 and class_1533 but field_5811 for
        // class_1548. The owner Alice gets field_5811 for all three.
        assertEquals(Map.of("Bob class_1429", class_1269.field_5814, "Bob class_1533", class_1269.field_5814,
                "Bob class_1548", class_1269.field_5811, "Alice class_1429", class_1269.field_5811,
                "Alice class_1533", class_1269.field_5811, "Alice class_1548", class_1269.field_5811), used);
    }
}
