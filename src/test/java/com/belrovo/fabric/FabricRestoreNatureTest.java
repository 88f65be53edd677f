/*
 * Tests an operator's restore-nature modes of the claim tool. A plain-mode click clears placed
 * blocks on unclaimed land but not inside a claim. Aggressive mode also reaches claimed land but
 * leaves bedrock. Non-operators and the console are refused. Restoring is checked afterwards by
 * trying to break the block: a "no block" usage line means the block was cleared.
 */
package com.belrovo.fabric;

import static com.belrovo.fabric.FabricSession.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricRestoreNatureTest {
    @TempDir
    Path gameDir;

    @Test
    void aToolClickInRestoreModeClearsPlayerBlocksOutsideClaimsOnly() throws Exception {
        FabricSession.config(gameDir, "initialClaimBlocks: 400\n");
        String done = "[to Olga] Restore nature mode: use the claim tool on unclaimed land to restore it.";
        // The cobblestone at 3, 3 lies outside Alice's 10 to 19 claim and the one at 12, 12 lies
        // inside it. Each click is followed by an await on the restore-mode line, so the breaks
        // further down run only after that line has been printed again.
        String printed = FabricSession.run(gameDir, "join Alice", "give Alice golden_shovel",
                "use Alice 10 64 10", "use Alice 19 64 19", "join Olga op", "give Olga golden_shovel",
                "setblock 3 64 3 cobblestone", "setblock 12 64 12 cobblestone",
                "cmd Olga restorenature", "use Olga 3 64 3", "await " + done,
                "cmd Olga restorenature fill 30", "cmd Olga restorenaturefill", "cmd Olga restorenatureaggressive",
                "cmd Olga restorenature", "use Olga 12 64 12", "await " + done,
                "break Olga 3 64 3", "break Olga 12 64 12",
                "join Bob", "cmd Bob restorenature", "cmd Bob restorenaturefill 3", "console restorenature");
        assertPrinted(printed,
                "[to Olga] Restoring nature in the selected area...",
                "[to Olga] Fill mode: use the claim tool to fill holes within 10 blocks.",
                "[to Olga] Fill mode: use the claim tool to fill holes within 2 blocks.",
                "[to Olga] Aggressive restore nature mode: use the claim tool to restore land, claimed land too.",
                "[console] no block at 3 64 3; usage: break <name> <x> <y> <z>",
                "[to Bob] You do not have permission to do that.",
                "[to console] Only players can use this command.");
        // The claimed block stays: only aggressive restoring reaches into claims.
        assertFalse(printed.contains("no block at 12 64 12"), printed);
    }

    @Test
    void anAggressiveClickLeavesTheBedrockFloor() throws Exception {
        // Bedrock sits at y -64 in the same column, and the aggressive click at 5, 64, 5 must
        // clear the cobblestone above it but leave the bedrock.
        String printed = FabricSession.run(gameDir, "join Olga op", "give Olga golden_shovel", "setblock 5 -64 5 bedrock",
                "setblock 5 64 5 cobblestone", "cmd Olga restorenatureaggressive", "use Olga 5 64 5",
                "await [to Olga] Aggressive restore nature mode: use the claim tool to restore land, claimed land too.",
                "break Olga 5 64 5", "break Olga 5 -64 5");
        // The first break finds nothing there, while the second still breaks the bedrock.
        assertPrinted(printed, "[console] no block at 5 64 5; usage: break <name> <x> <y> <z>",
                "Olga broke minecraft:bedrock at 5 -64 5");
    }
}
