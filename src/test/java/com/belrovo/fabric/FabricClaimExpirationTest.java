/*
 * Each test runs two server sessions against one game folder. The first creates claims and
 * lastseen.json, the record of when each player was last online; the test then rewrites that file
 * to age the players; the second session ticks the server so periodic expiry checks run, and
 * checkclaimexpiry reports the outcome. Covered are owners away too long, exemption by bonus
 * blocks, unknown last-seen times, the griefprevention.dontexpire permission, a listener veto, and
 * unused claims in a creative world.
 */
package com.belrovo.fabric;

import static com.belrovo.fabric.FabricSession.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovo.claims.ClaimExpirationPolicy;
import com.belrovo.persistence.ClaimDataSchema;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricClaimExpirationTest {
    @TempDir
    Path gameDir;

    /**
     * The offline-mode UUID the session gives a player who joins under this name.
     */
    private static UUID id(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void claimsOfOwnersAwayTooLongExpireUnlessExemptOrVetoed() throws Exception {
        // Expiry is checked every second and owners with enough bonus claim blocks, threshold 10,
        // are exempt; Carl's 20 purchased blocks put him past it, as his report below shows.
        FabricSession.config(gameDir, "initialClaimBlocks: 400\nexpiration:\n  checkRateSeconds: 1\n"
                + "  exceptWhenOwnerHasBonusClaimBlocks: 10\neconomy:\n  claimBlocksEnabled: true\n");
        // Alice, Bob, Carl (who buys 20 claim blocks), Dave and the operator Olga each claim 10 by 10.
        FabricSession.run(gameDir, List.of("economycraft"), "join Olga op", "join Alice", "join Bob", "join Carl",
                "join Dave", "give Olga golden_shovel", "give Alice golden_shovel", "give Bob golden_shovel",
                "give Carl golden_shovel", "give Dave golden_shovel", "use Alice 10 64 10", "use Alice 19 64 19",
                "use Bob 30 64 10", "use Bob 39 64 19", "use Carl 50 64 10", "use Carl 59 64 19", "use Dave 70 64 10",
                "use Dave 79 64 19", "use Olga 90 64 10", "use Olga 99 64 19", "money Carl 100",
                "cmd Carl buyclaimblocks 20");
        Path lastSeen = gameDir.resolve("world").resolve(ModPlatform.MOD_ID).resolve("lastseen.json");
        // The first session recorded Dave; the rewrite below leaves him out so that his last-seen
        // time is unknown.
        assertTrue(Files.readString(lastSeen).contains(id("Dave").toString()));
        // All but Dave were last seen 100 days ago; Dave was never seen.
        long away = System.currentTimeMillis() - 100 * ClaimExpirationPolicy.MILLIS_PER_DAY;
        // Written in the current schema so the second session accepts the file.
        Files.writeString(lastSeen, "{\"schemaVersion\": " + ClaimDataSchema.CURRENT_VERSION + ", \"players\": {"
                + "\"" + id("Alice") + "\": " + away + ", \"" + id("Bob") + "\": " + away + ", "
                + "\"" + id("Carl") + "\": " + away + ", \"" + id("Olga") + "\": " + away + "}}");

        // The listener returns false for Bob's claims, which vetoes their deletion; Alice is
        // checked before and after the ticks, so the first report finds her claim expired and the
        // second finds it removed.
        String printed = FabricSession.run(gameDir, List.of(),
                () -> ClaimExpirationCallback.EVENT.register(claim -> !id("Bob").equals(claim.ownerId())),
                "console checkclaimexpiry Alice", "tick", "tick 1320",
                "console checkclaimexpiry Alice", "console checkclaimexpiry Bob", "tick",
                "console checkclaimexpiry Carl", "console checkclaimexpiry Dave", "console checkclaimexpiry Olga", "tick",
                "join Erin", "move Erin 75 64 15", "cmd Erin checkclaimexpiry", "cmd Erin checkclaimexpiry Alice",
                "cmd Erin checkclaimexpiry a b", "move Erin 0 64 0", "cmd Erin checkclaimexpiry",
                "console checkclaimexpiry", "console checkclaimexpiry Nobody");
        // With the default 60 days of inactivity, 100 days away means the claims expired 40 days
        // ago; Erin, no operator, may check the claim she stands in, which names its owner Dave,
        // but not a named player.
        assertPrinted(printed,
                "[to console] Claim expiry for Alice:",
                "[to console] Alice is offline.",
                "[to console] Last active 100 days ago.",
                "[to console] These claims expired 40 days ago and will be removed soon.",
                "[to console] Alice has no claims.",
                "[to console] These claims do not expire (enough claim blocks).",
                "[to console] Last active: unknown.",
                "[to console] These claims do not expire (not seen since the server started recording).",
                "[to console] These claims do not expire (griefprevention.dontexpire).",
                "[to Erin] Claim expiry for Dave:",
                "[to Erin] You do not have permission to do that.",
                "[to Erin] Usage: /checkclaimexpiry [player]",
                "[to Erin] You are not standing in a claim.",
                "[to console] Only players can use this command.",
                "[to console] No player named Nobody is known.");
        // Bob's claims expired too, but a listener vetoed their deletion.
        assertTrue(printed.split("These claims expired 40 days ago", -1).length == 3, printed);
    }

    @Test
    void anUnusedCreativeClaimExpiresThoughItReachesTheBedrockFloor() throws Exception {
        // The overworld is creative, inactivity and chest claim expiry are set to 0 days, and
        // unused claims expire after one day.
        FabricSession.config(gameDir, "worlds:\n  creative: [minecraft:overworld]\ninitialClaimBlocks: 1000\n"
                + "expiration:\n  checkRateSeconds: 1\n  chestClaimDays: 0\n  daysInactive: 0\n  unusedClaimDays: 1\n");
        // Alice claims 25 by 25 columns at the world floor y -64, Bob the same area at y 64, 625
        // columns each.
        FabricSession.run(gameDir, "join Alice", "join Bob", "give Alice golden_shovel", "give Bob golden_shovel",
                "use Alice 0 -64 0", "use Alice 24 -64 24", "use Bob 50 64 0", "use Bob 74 64 24");
        Path lastSeen = gameDir.resolve("world").resolve(ModPlatform.MOD_ID).resolve("lastseen.json");
        long away = System.currentTimeMillis() - 100 * ClaimExpirationPolicy.MILLIS_PER_DAY;
        // Every 13-digit number in the file, the millisecond last-seen times, is replaced with a
        // time 100 days ago.
        Files.writeString(lastSeen, Files.readString(lastSeen).replaceAll("\\d{13}", Long.toString(away)));
        // Two layers of bedrock fill each claim: the world's floor under Alice's, built ones in Bob's.
        List<String> lines = new ArrayList<>();
        // Four setblock commands per column, 2500 in all, give both claims two full layers of
        // bedrock.
        for (int x = 0; x < 25; x++) {
            for (int z = 0; z < 25; z++) {
                lines.addAll(List.of("setblock " + x + " -64 " + z + " bedrock", "setblock " + x + " -63 " + z + " bedrock",
                        "setblock " + (x + 50) + " 64 " + z + " bedrock", "setblock " + (x + 50) + " 65 " + z + " bedrock"));
            }
        }
        // After the ticks Alice's claim is gone as unused, since bedrock at the world floor is not
        // taken as use, while Bob's placed bedrock keeps his claim, reported as never expiring.
        lines.addAll(List.of("tick 1400", "console checkclaimexpiry Alice", "console checkclaimexpiry Bob"));
        assertPrinted(FabricSession.run(gameDir, lines.toArray(String[]::new)),
                "[to console] Alice has no claims.", "[to console] These claims never expire.");
    }
}
