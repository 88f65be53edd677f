/*
 * Runs one console session in which Alice uses the golden shovel in the plain, subdivision, 3D
 * subdivision and shaped modes, while Olga, an operator, makes an admin claim and restores nature
 * on unclaimed land. The test then checks the printed chat and block packets and that no tool use
 * placed a block.
 */
package com.belrovo.neoforge.mc1_21_11;

import static com.belrovo.neoforge.mc1_21_11.NeoForgeSession.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeoForgeClaimToolTest {
    @TempDir
    Path gameDir;

    @Test
    void theToolMakesClaimsInEveryModeMovesCornersAndRestoresNature() throws Exception {
        // 400 starting blocks pay for the claims below, and allowShapedClaims must be on for the
        // shapedclaims command to switch modes.
        NeoForgeSession.config(gameDir, "initialClaimBlocks: 400\ntools:\n  shaped:\n    allowShapedClaims: true\n");
        String restored = "[to Olga] Restore nature mode: use the claim tool on unclaimed land to restore it.";
        // Claim blocks trace as follows: the first 10 by 10 claim costs 100, leaving 300. Moving
        // the corner from z 10 to z 6 makes it 10 by 14, or 140 blocks, leaving 260. The shaped
        // area x 20 to 24 by z 10 to 14 adds 25 more, leaving 235. Alice moves far off before the
        // subdivision commands, and Olga's "await" holds the session until the restore-mode
        // message is printed.
        String printed = NeoForgeSession.run(gameDir, "join Alice", "give Alice golden_shovel",
                "use Alice 10 64 10", "use Alice 19 64 19",
                // A corner of the claim, looked at from three blocks away, moves where the next click goes.
                "move Alice 10.5 64 7.5 0 0", "useair Alice", "use Alice 10 64 6", "move Alice 0.5 64 40.5",
                "cmd Alice subdivideclaims", "use Alice 11 64 11", "use Alice 13 64 13",
                "cmd Alice 3dsubdivideclaims", "use Alice 15 64 15", "use Alice 17 70 17",
                "cmd Alice shapedclaims", "use Alice 20 64 10", "use Alice 24 64 14",
                "join Olga op", "give Olga golden_shovel", "cmd Olga adminclaims", "use Olga 40 64 40",
                "use Olga 49 64 49", "setblock 3 64 3 cobblestone", "cmd Olga restorenature", "use Olga 3 64 3",
                "await " + restored, "break Olga 3 64 3");
        // The iron block packet echoes the second 3D corner at y 70. The final console line finds
        // no block at 3 64 3, because restoring nature removed the cobblestone placed there.
        assertPrinted(printed,
                "[to Alice] Claim created. You have 300 claim blocks left.",
                "[to Alice] Corner selected. Use the claim tool where it should go.",
                "[to Alice] Claim resized. You have 260 claim blocks left.",
                "[to Alice] The claim tool makes subdivisions: use it on two corners inside your claim.",
                "[packet to Alice] block Block{minecraft:iron_block} at 17 70 17",
                "[to Alice] The claim tool makes shaped claims: an area next to your claim joins it.",
                "[to Alice] Claim resized. You have 235 claim blocks left.",
                "[to Olga] The claim tool makes admin claims.",
                "[to Olga] Admin claim created.",
                "[to Olga] Restoring nature in the selected area...",
                "[console] no block at [3, 64, 3]; usage: break <name> <x> <y> <z>");
        // None of Alice's tool clicks may place a block.
        assertFalse(printed.contains("Alice placed"), printed);
    }
}
