/*
 * Drives the NeoForge server through two console sessions that share only the temporary game
 * folder, to check claim expiry. The first run lets players join and make claims with the golden
 * shovel. The test then rewrites the mod's lastseen.json so every owner looks 100 days away. The
 * second run reads that file, ticks the expiry checker and asks an operator's checkclaimexpiry
 * command for each owner's status. The config must be written before the first run, and the file
 * edit must fall between the runs.
 */
package com.belrovo.neoforge.mc1_21_11;

import static com.belrovo.neoforge.mc1_21_11.NeoForgeSession.assertPrinted;

import com.belrovo.claims.ClaimExpirationPolicy;
import com.belrovo.neoforge.mc1_21_11.NeoForgeSession.Step;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeoForgeClaimExpirationTest {
    @TempDir
    Path gameDir;

    @Test
    void claimsOfOwnersAwayTooLongExpireUnlessOnlineOrKeptByAListener() throws Exception {
        // A one-second check rate lets the expiry check run many times within the ticks of the
        // later session; 400 starting blocks leave room for one claim each.
        NeoForgeSession.config(gameDir, "initialClaimBlocks: 400\nexpiration:\n  checkRateSeconds: 1\n");
        // Each claim spans 10 by 10 blocks (x 10 to 19, 30 to 39 and 50 to 59), so the three
        // claims lie apart and Carl's is the only one with a minimum x of 50.
        NeoForgeSession.run(gameDir, "join Alice", "join Bob", "join Carl", "give Alice golden_shovel",
                "give Bob golden_shovel", "give Carl golden_shovel", "use Alice 10 64 10", "use Alice 19 64 19",
                "use Bob 30 64 10", "use Bob 39 64 19", "use Carl 50 64 10", "use Carl 59 64 19");
        // All three were last seen 100 days ago; Bob comes back, and a listener keeps Carl's claim.
        Path lastSeen = gameDir.resolve("world").resolve(ModPlatform.MOD_ID).resolve("lastseen.json");
        long away = System.currentTimeMillis() - 100 * ClaimExpirationPolicy.MILLIS_PER_DAY;
        // The pattern matches any run of 13 digits, so every epoch-millisecond value in the file
        // is replaced; the edit depends on those timestamps being the file's only 13-digit
        // numbers.
        Files.writeString(lastSeen, Files.readString(lastSeen).replaceAll("\\d{13}", Long.toString(away)));
        // The Step registers its listener before the console lines run, and it cancels expiry only
        // for the claim whose minimum x is 50, which is Carl's.
        String printed = NeoForgeSession.run(gameDir, (Step) () -> NeoForge.EVENT_BUS.addListener(
                        (NeoForgeClaimEvents.ClaimExpirationEvent event) ->
                                event.setCanceled(event.getClaim().bounds().minX() == 50)),
                "join Bob", "join Olga op", "tick 1300", "cmd Olga checkclaimexpiry Alice",
                "cmd Olga checkclaimexpiry Bob", "cmd Olga checkclaimexpiry Carl");
        // Alice's claim has been removed, while Carl's survives only because the listener
        // cancelled it; 100 days away and 40 days overdue imply a 60-day limit, the same 60 days
        // Bob is told after rejoining.
        assertPrinted(printed,
                "[to Olga] Alice has no claims.",
                "[to Olga] Bob is online.",
                "[to Olga] These claims expire in 60 days if the owner stays away.",
                "[to Olga] Carl is offline.",
                "[to Olga] Last active 100 days ago.",
                "[to Olga] These claims expired 40 days ago and will be removed soon.");
    }

    @Test
    void anUnusedCreativeClaimExpiresThoughItReachesTheBedrockFloor() throws Exception {
        // The overworld is made a creative world, and of the three day limits only unusedClaimDays
        // is nonzero, so the claim can expire only as an unused one.
        NeoForgeSession.config(gameDir, "worlds:\n  creative: [minecraft:overworld]\ninitialClaimBlocks: 1000\n"
                + "expiration:\n  checkRateSeconds: 1\n  chestClaimDays: 0\n  daysInactive: 0\n  unusedClaimDays: 1\n");
        // The corners 0 and 24 give a 25 by 25 claim of 625 blocks, within the 1000 given, lying
        // on the world's lowest layer.
        NeoForgeSession.run(gameDir, "join Alice", "give Alice golden_shovel", "use Alice 0 -64 0", "use Alice 24 -64 24");
        Path lastSeen = gameDir.resolve("world").resolve(ModPlatform.MOD_ID).resolve("lastseen.json");
        long away = System.currentTimeMillis() - 100 * ClaimExpirationPolicy.MILLIS_PER_DAY;
        Files.writeString(lastSeen, Files.readString(lastSeen).replaceAll("\\d{13}", Long.toString(away)));
        // Two layers of the world's bedrock floor fill the claim; they are not player work.
        List<Object> lines = new ArrayList<>(List.of("join Olga op"));
        // Fills every one of the 625 columns at y -64 and -63, making 1250 setblock lines that run
        // before the ticks.
        for (int x = 0; x < 25; x++) {
            for (int z = 0; z < 25; z++) {
                lines.addAll(List.of("setblock " + x + " -64 " + z + " bedrock", "setblock " + x + " -63 " + z + " bedrock"));
            }
        }
        lines.addAll(List.of("tick 1400", "cmd Olga checkclaimexpiry Alice"));
        // The array of Objects is passed as the varargs of console lines; the claim must be gone
        // although its whole floor is filled with blocks.
        assertPrinted(NeoForgeSession.run(gameDir, lines.toArray()), "[to Olga] Alice has no claims.");
    }
}
