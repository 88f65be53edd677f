/*
 * Drives the claim tool through scripted console sessions and checks the chat, packet and
 * click-result lines they print. Every test goes through session, which first joins Alice and Bob
 * and gives each a golden_shovel, so both players are present for every scripted click. The config
 * written before each test gives 400 claim blocks and allows shaped claims. The block counts below
 * are all worked from that 400.
 */
package com.belrovo.fabric;

import static com.belrovo.fabric.FabricSession.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricClaimToolTest {
    @TempDir
    Path gameDir;

    /** 400 claim blocks for new players, and shaped claims allowed. */
    @BeforeEach
    void writeConfig() throws IOException {
        // The file is written to config/<MOD_ID>/config.yml under the temporary game folder, so
        // every session starts from these two settings.
        Path config = Files.createDirectories(gameDir.resolve("config").resolve(ModPlatform.MOD_ID));
        Files.writeString(config.resolve("config.yml"),
                "initialClaimBlocks: 400\ntools:\n  shaped:\n    allowShapedClaims: true\n");
    }

    private String session(String... lines) throws Exception {
        // Four setup lines go first, so the array is four longer than the caller's lines, which
        // are copied in from index 4.
        String[] all = new String[lines.length + 4];
        all[0] = "join Alice";
        all[1] = "give Alice golden_shovel";
        all[2] = "join Bob";
        all[3] = "give Bob golden_shovel";
        System.arraycopy(lines, 0, all, 4, lines.length);
        return FabricSession.run(gameDir, all);
    }

    @Test
    void twoClicksMakeAClaimWhichAnotherClickShows() throws Exception {
        // The claim runs from 10 to 19 on x and z, which is 10 by 10 = 100 blocks and leaves 400 -
        // 100 = 300.
        String printed = session("use Alice 10 64 10", "use Alice 19 64 19", "use Bob 12 64 12");
        assertPrinted(printed,
                "[to Alice] Claim corner set at 10, 64, 10. Use the claim tool on the opposite corner.",
                "[packet to Alice] block minecraft:glowstone at 19 -65 19",
                "[to Alice] Claim created. You have 300 claim blocks left.",
                "Alice used 19 64 19: SUCCESS",
                // Bob's click inside the claim shows it to him rather than starting a claim.
                "[packet to Bob] block minecraft:glowstone at 10 -65 10");
        // Bob's click inside Alice's claim must not start a claim of his own.
        assertFalse(printed.contains("[to Bob] Claim corner set"), printed);
    }

    @Test
    void onlyAnOperatorInAdminModeMakesAnAdminClaim() throws Exception {
        // Olga joins as an operator and Bob does not, so only Bob's adminclaims command is
        // refused.
        String printed = session("join Olga op", "give Olga golden_shovel", "cmd Olga adminclaims",
                "use Olga 10 64 10", "use Olga 19 64 19", "cmd Bob adminclaims");
        assertPrinted(printed,
                "[to Olga] The claim tool makes admin claims.",
                "[to Olga] Admin claim created.",
                "[to Bob] You do not have permission to do that.");
    }

    @Test
    void subdivisionsGoInsideTheOwnClaimAndThreeDOnesKeepTheirHeights() throws Exception {
        // The first subdivision uses plain tool corners. The 3D one gets corners at heights 64 and
        // 70, and its iron_block markers at y 64 and 70 show that those heights were kept.
        String printed = session("use Alice 10 64 10", "use Alice 19 64 19",
                "cmd Alice subdivideclaims", "use Alice 11 64 11", "use Alice 13 64 13",
                "cmd Alice 3dsubdivideclaims", "use Alice 15 64 15", "use Alice 17 70 17");
        assertPrinted(printed,
                "[to Alice] The claim tool makes subdivisions: use it on two corners inside your claim.",
                "[packet to Alice] block minecraft:iron_block at 13 -65 13",
                "[packet to Alice] block minecraft:iron_block at 15 64 15",
                "[packet to Alice] block minecraft:iron_block at 17 70 17");
        // split with limit -1 keeps empty trailing parts, so 3 parts means the message appeared
        // exactly twice, once for each subdivision.
        assertEquals(3, printed.split("\\[to Alice] Subdivision created\\.", -1).length, printed);
    }

    @Test
    void aNewModeStartsOverFromTheFirstCorner() throws Exception {
        // The click at 200 sets a first claim corner. Switching to subdivide mode drops it, so the
        // click at 11 starts a new pair and the click at 13 finishes a subdivision.
        String printed = session("use Alice 10 64 10", "use Alice 19 64 19", "use Alice 200 64 200",
                "cmd Alice subdivideclaims", "use Alice 11 64 11", "use Alice 13 64 13");
        assertPrinted(printed,
                "[to Alice] Claim corner set at 200, 64, 200. Use the claim tool on the opposite corner.",
                "[to Alice] Claim corner set at 11, 64, 11. Use the claim tool on the opposite corner.",
                "[to Alice] Subdivision created.");
    }

    @Test
    void shapedModeJoinsTheNewAreaToTheOwnClaimWhoseCornersThenMove() throws Exception {
        // Adding x 20 to 24 by z 10 to 14 (5 by 5 = 25 blocks) to the 100-block claim leaves 400 -
        // 125 = 275. After the corner at 24, 14 moves to 26, 16, the 251 left mean the new outline
        // covers 149 blocks.
        String printed = session("use Alice 10 64 10", "use Alice 19 64 19",
                "cmd Alice shapedclaims", "use Alice 20 64 10", "use Alice 24 64 14",
                // A corner of the joined outline, looked at from three blocks away.
                "move Alice 24.5 64 11.5 0 0", "useair Alice",
                // Dragged past the other side the outline would cross itself. The click turned her,
                // so she looks at the corner again.
                "use Alice 5 64 14", "move Alice 24.5 64 11.5 0 0", "useair Alice", "use Alice 26 64 16");
        assertPrinted(printed,
                "[to Alice] Claim resized. You have 275 claim blocks left.",
                "[packet to Alice] block minecraft:glowstone at 24 -65 14",
                "[to Alice] Corner selected. Use the claim tool where it should go.",
                "[to Alice] The claim's outline cannot take that shape.",
                "[packet to Alice] block minecraft:glowstone at 26 63 16",
                "[to Alice] Claim resized. You have 251 claim blocks left.");
    }

    @Test
    void aSelectedCornerMovesWhereTheNextClickGoes() throws Exception {
        // From z 7.5, just outside the claim, Alice looks at the corner at 10, 10. Moving it to
        // 10, 6 makes the claim 10 by 14 = 140 blocks, so 400 - 140 = 260 are left.
        String printed = session("use Alice 10 64 10", "use Alice 19 64 19",
                "move Alice 10.5 64 7.5 0 0", "useair Alice", "use Alice 10 64 6");
        assertPrinted(printed,
                "[to Alice] Corner selected. Use the claim tool where it should go.",
                "[packet to Alice] block minecraft:glowstone at 10 63 6",
                "[to Alice] Claim resized. You have 260 claim blocks left.");
    }

    @Test
    void claimsThatAreTooSmallOverlapCostTooMuchOrLeaveTheirParentAreRefused() throws Exception {
        // Alice's attempts, in order, are: one overlapping Bob's 10 to 19 claim; x 40 to 43, only
        // 4 wide; 5 by 19 = 95 blocks, under 100; 31 by 31 = 961, which with 400 blocks needs 961
        // - 400 = 561 more; a valid claim at 100 to 109 whose subdivision then reaches x 115, past
        // 109; and a subdivision started inside Bob's claim.
        String printed = session("use Bob 10 64 10", "use Bob 19 64 19",
                "use Alice 25 64 15", "use Alice 15 64 25",
                "use Alice 40 64 40", "use Alice 43 64 60",
                "use Alice 40 64 40", "use Alice 44 64 58",
                "use Alice 40 64 40", "use Alice 70 64 70",
                "use Alice 100 64 100", "use Alice 109 64 109", "cmd Alice subdivideclaims",
                "use Alice 105 64 105", "use Alice 115 64 108", "use Alice 12 64 12", "use Alice 14 64 14");
        assertPrinted(printed,
                "[to Alice] That would overlap another claim.",
                "[packet to Alice] block minecraft:redstone_ore at 10 -65 10",
                "[to Alice] That is too narrow: a claim must be at least 5 blocks wide.",
                "[to Alice] That is too small: a claim needs an area of at least 100 blocks.",
                "[packet to Alice] block minecraft:diamond_block at 44 -65 58",
                "[to Alice] You need 561 more claim blocks for that size.",
                "[to Alice] A subdivision must stay inside its claim.",
                "[to Alice] Start a subdivision inside a claim you may change.");
    }
}
