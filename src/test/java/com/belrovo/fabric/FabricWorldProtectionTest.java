/*
 * Calls FabricWorldProtection's checks directly with fixed positions around two claims and asserts
 * each verdict. session starts a server and lets Owner and Guest each claim with the tool. On the
 * check marker, it hands the owner's level and both players to the test's Check. Every test after
 * the first therefore runs against the same layout: A at x and z 0 to 9, B at x 10 to 19 and z 0
 * to 9, and open land from z 10. Many checks read the actor from FabricMutationContext, which
 * during sets for one supplier call. Others depend on origins recorded earlier, such as where a
 * projectile was dispensed or a falling block spawned.
 */
package com.belrovo.fabric;

import static com.belrovo.fabric.FabricWorldProtection.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimTrustLevel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.fabricmc.loader.impl.standin.FabricStandinServer;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1295;
import net.minecraft.class_1297;
import net.minecraft.class_1429;
import net.minecraft.class_1531;
import net.minecraft.class_1540;
import net.minecraft.class_1542;
import net.minecraft.class_1548;
import net.minecraft.class_1676;
import net.minecraft.class_1684;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2315;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2614;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3610;
import net.minecraft.class_3916;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricWorldProtectionTest {
    /** Owner's claim A holds x and z 0 to 9, Guest's claim B x 10 to 19 and z 0 to 9; z 10 on is open land. */
    private static final class_2338 IN_A = new class_2338(5, 64, 5);
    /**
     * On A's z 9 edge, next to OPEN.
     */
    private static final class_2338 EDGE_A = new class_2338(5, 64, 9);
    /**
     * Unclaimed, directly beside EDGE_A at z 10.
     */
    private static final class_2338 OPEN = new class_2338(5, 64, 10);
    /**
     * In B's first column at x 10, beside A's x 9 side.
     */
    private static final class_2338 IN_B = new class_2338(10, 64, 5);

    @TempDir
    Path gameDir;

    /**
     * The body run at the check marker. It may throw IOException, so a test can wrap other
     * failures in one.
     */
    interface Check {
        void run(class_3218 level, class_3222 owner, class_3222 guest) throws IOException;
    }

    /** Starts the mod, makes both claims with the claim tool, runs the check, then the console lines. */
    private void session(Check check, String... after) throws Exception {
        // Filled by the join hook registered below, keyed by player name.
        Map<String, class_3222> players = new HashMap<>();
        // The after lines run once the check has passed, and the final stop then ends the server.
        String lines = String.join("\n", "join Owner", "give Owner golden_shovel", "use Owner 0 64 0",
                "use Owner 9 64 9", "join Guest", "give Guest golden_shovel", "use Guest 10 64 0", "use Guest 19 64 9",
                "check", String.join("\n", after), "stop");
        FabricStandinServer.run(gameDir, List.of(), new BufferedReader(new StringReader(lines)) {
            @Override
            public String readLine() throws IOException {
                // Registers the join hook while no player has been recorded, so the hook is in
                // place before the join lines run.
                if (players.isEmpty()) {
                    ModPlatform.current().onPlayerJoin((player, server) -> players.put(player.method_5820(), player));
                }
                String line = super.readLine();
                // Any line other than check goes to the console unchanged. check itself is
                // swallowed, and the next line is returned in its place.
                if (!"check".equals(line)) {
                    return line;
                }
                class_3222 owner = players.get("Owner");
                // The check runs in the owner's method_51469 level, where both claims were made.
                check.run(owner.method_51469(), owner, players.get("Guest"));
                return super.readLine();
            }
        });
    }

    private static <T extends class_1297> T at(T entity, class_2338 pos) {
        // Puts the entity at the middle of the block on x and z and at its bottom on y; for
        // example, IN_A gives 5.5, 64, 5.5.
        entity.method_5859(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        return entity;
    }

    private static <T> T during(class_1297 actor, boolean portal, boolean death, Supplier<T> body) {
        // Runs body inside a context that names actor and the portal and death flags. The first
        // argument is null and the other two flags are false, and body's value is passed back.
        return FabricMutationContext.during(new FabricMutationContext.Context(null, actor, portal, false, false, death), body);
    }

    @Test
    void allowsEverythingBeforeInstallAndInWorldsWithoutClaims() throws Exception {
        // With active set to null nothing is installed, so every check here must allow. The level
        // is built by hand, without any session.
        FabricWorldProtection.active = null;
        class_3218 level = new class_3218(new MinecraftServer(gameDir), class_1937.field_25179, "plains");
        assertTrue(mayTrample(null, level, IN_A));
        assertEquals(FireVerdict.ALLOW, maySpreadFire(level, OPEN, IN_A));
        assertTrue(maySilverfishBreakBlocks());
        List<class_2338> blocks = List.of(IN_A);
        assertEquals(blocks, FabricExplosionProtection.filterAffectedBlocks(level, null, null, blocks));

        Path config = Files.createDirectories(gameDir.resolve("config").resolve(ModPlatform.MOD_ID));
        // Claims are enabled only in the overworld for the session that follows.
        Files.writeString(config.resolve("config.yml"), "worlds:\n  claims:\n    - minecraft:overworld\n");
        session((overworld, owner, guest) -> {
            class_3218 nether = overworld.method_8503().levels.get(class_1937.field_25180);
            // A claim made directly in the nether covers IN_A there. Trampling there still stays
            // allowed, since the nether is not listed in the config.
            active.claims.createClaim("minecraft:the_nether", ClaimBounds.rectangle(0, 0, 0, 9, 255, 9),
                    null, null, false);
            // Once the mod is installed, silverfish breaking blocks is refused.
            assertFalse(maySilverfishBreakBlocks());
            assertFalse(mayTrample(guest, overworld, IN_A));
            assertTrue(mayTrample(guest, nether, IN_A));
        });
    }

    @Test
    void playersWithoutBuildTrustHurtNothingClaimedButMonstersAndFreshlyRespawnedPlayersStayFair() throws Exception {
        session((level, owner, guest) -> {
            class_1429 cow = at(new class_1429(level), IN_A);
            // Guest has no trust in A, so he may not hurt the class_1429 there or attack the
            // class_1531. Damage from the owner, from a source with no entity, to the class_1548,
            // and to anything on open land is allowed.
            assertFalse(mayDamage(cow, level, new class_1282(guest)));
            assertFalse(mayAttack(at(new class_1531(level), IN_A), level, guest));
            assertTrue(mayDamage(cow, level, new class_1282(owner)));
            assertTrue(mayDamage(cow, level, new class_1282(null)));
            assertTrue(mayDamage(at(new class_1548(level), IN_A), level, new class_1282(guest)));
            assertTrue(mayDamage(at(new class_1429(level), OPEN), level, new class_1282(guest)));

            // A fresh spawn makes the guest immune to the owner's damage. Once he has been moved
            // to OPEN, damage is allowed and the immunity is gone.
            markFreshSpawn(guest);
            assertTrue(freshImmune(guest));
            assertFalse(mayDamage(guest, level, new class_1282(owner)));
            at(guest, OPEN);
            assertTrue(mayDamage(guest, level, new class_1282(owner)));
            assertFalse(freshImmune(guest));
        });
    }

    @Test
    void fireSpreadsIntoNoClaimFromOutsideAndGoesOutWhenItBurnsInTheOpen() throws Exception {
        session((level, owner, guest) -> {
            // Inside A, fire may burn on, and from open land to open land it may spread. From OPEN
            // into A it is refused and put out. From A at 9, 64, 5 into B it is refused but not
            // put out.
            assertEquals(FireVerdict.ALLOW, mayBurn(level, EDGE_A, IN_A));
            assertEquals(FireVerdict.ALLOW, maySpreadFire(level, OPEN, OPEN.method_10086(1)));
            assertEquals(FireVerdict.DENY_AND_EXTINGUISH, maySpreadFire(level, OPEN, EDGE_A));
            assertEquals(FireVerdict.DENY, mayBurn(level, new class_2338(9, 64, 5), IN_B));

            // extinguish must clear the block placed at OPEN, leaving nothing there.
            level.method_8652(OPEN, class_2246.field_10036.method_9564(), 3);
            extinguish(level, OPEN);
            assertTrue(level.method_8320(OPEN).method_26215());
        });
    }

    @Test
    void fluidsStayOnTheirSideOfAClaimEdgeAndTheOwnerIsAlerted() throws Exception {
        class_3222[] alerted = new class_3222[1];
        session((level, owner, guest) -> {
            class_3610 water = new class_3610();
            // Of the three flows, only the one from OPEN along field_11035 is refused. The alert
            // checked below names 5, 64, 9, which is the EDGE_A block.
            assertTrue(mayFlow(level, EDGE_A, class_2350.field_11035, water));
            assertTrue(mayFlow(level, OPEN.method_10086(-1), class_2350.field_11033, water));
            assertFalse(mayFlow(level, OPEN, class_2350.field_11035, water));
            // Kept so the owner's received messages can be read after the session has ended.
            alerted[0] = owner;
            // Alerts come in bursts, two seconds after the first crossing.
            try {
                // Waits past the two seconds, and the tick line after check then lets the alert go
                // out.
                Thread.sleep(2_100);
            } catch (InterruptedException interrupted) {
                throw new IOException(interrupted);
            }
        }, "tick");
        assertTrue(alerted[0].received.contains("[to Owner] Stopped liquid from flowing out of your claim at 5, 64, 9."),
                alerted[0].received::toString);
    }

    @Test
    void pistonsMoveNothingAcrossAClaimEdge() throws Exception {
        session((level, owner, guest) -> {
            // The piston sits one block up from OPEN, shifted once along field_11035.
            class_2338 piston = OPEN.method_10086(1).method_10079(class_2350.field_11035, 1);
            // The first two moves each cross a claim edge, the second pushing from A into 11, 64,
            // 5 in B, so both are refused. The third touches only A and is allowed.
            assertFalse(mayMovePiston(level, piston, class_2350.field_11043, true, class_2350.field_11043,
                    List.of(piston.method_10079(class_2350.field_11043, 1)), List.of()));
            assertFalse(mayMovePiston(level, IN_A, class_2350.field_11039, true, class_2350.field_11039,
                    List.of(), List.of(new class_2338(11, 64, 5))));
            assertTrue(mayMovePiston(level, IN_A, class_2350.field_11043, false, class_2350.field_11035,
                    List.of(IN_A.method_10079(class_2350.field_11043, 2)), List.of()));
        });
    }

    @Test
    void explosionsSpareClaimsButNotTheClaimTheyGoOffIn() throws Exception {
        session((level, owner, guest) -> {
            List<class_2338> blocks = List.of(IN_A, OPEN, IN_B);
            // Set off by the class_1548 in A, the blast keeps only OPEN, so both claims are
            // spared. Set off by a plain class_1297 in A, it keeps IN_A and OPEN and drops only B.
            assertEquals(List.of(OPEN),
                    FabricExplosionProtection.filterAffectedBlocks(level, at(new class_1548(level), IN_A), null, blocks));
            assertEquals(List.of(IN_A, OPEN),
                    FabricExplosionProtection.filterAffectedBlocks(level, at(new class_1297(level), IN_A), null, blocks));
            // Explosion damage is refused for the class_1429 in A and allowed for the one on open
            // land.
            assertFalse(mayExplosionDamage(level, at(new class_1429(level), IN_A)));
            assertTrue(mayExplosionDamage(level, at(new class_1429(level), OPEN)));
        });
    }

    @Test
    void dispensersAndHoppersDoNotReachIntoAClaimFromOutside() throws Exception {
        session((level, owner, guest) -> {
            // A dispenser at OPEN is refused when it faces field_11043 and allowed when it faces
            // field_11035. One at IN_A facing field_11043 is allowed.
            assertFalse(mayDispense(level, dispenser(class_2350.field_11043), OPEN));
            assertTrue(mayDispense(level, dispenser(class_2350.field_11035), OPEN));
            assertTrue(mayDispense(level, dispenser(class_2350.field_11043), IN_A));

            class_2614 hopper = new class_2614(level, OPEN);
            class_2614 claimed = new class_2614(level, EDGE_A);
            // The hopper at OPEN may not pick up an item lying in A at EDGE_A, but may pick one up
            // on open land. Items may pass from it into the claimed hopper, but not from the
            // claimed hopper into it.
            assertFalse(mayHopperPickup(hopper, at(new class_1542(level), EDGE_A)));
            assertTrue(mayHopperPickup(hopper, at(new class_1542(level), OPEN)));
            assertFalse(mayTransferItems(claimed, hopper));
            assertTrue(mayTransferItems(hopper, claimed));
        });
    }

    private static class_2680 dispenser(class_2350 facing) {
        // The default state of field_10200, with its field_10918 property set to the given facing.
        return class_2246.field_10200.method_9564().method_11657(class_2315.field_10918, facing);
    }

    @Test
    void theContextsActorNeedsBuildTrustForPortalsAndChangesAndGrowthStaysOutOfClaims() throws Exception {
        session((level, owner, guest) -> {
            // Reads the actor from the current context, so each call to during decides who is
            // making the portal.
            Supplier<Boolean> portal = () -> mayCreatePortal(level, List.of(OPEN, IN_A),
                    FabricMutationContext.current().actor());
            // Guest and a non-player class_1429 are refused and the owner is allowed. A portal
            // lying only on OPEN with no actor is allowed.
            assertFalse(during(guest, true, false, portal));
            assertFalse(during(new class_1429(level), true, false, portal));
            assertTrue(during(owner, true, false, portal));
            assertTrue(mayCreatePortal(level, List.of(OPEN), null));

            // Guest may change OPEN but not IN_A. A context whose first argument is OPEN may not
            // change EDGE_A, while one at EDGE_A may change OPEN. Setting the fourth argument
            // refuses IN_A. Outside any context, IN_A may change.
            assertFalse(during(guest, false, false, () -> mayScopedChange(level, IN_A)));
            assertTrue(during(guest, false, false, () -> mayScopedChange(level, OPEN)));
            assertFalse(FabricMutationContext.during(new FabricMutationContext.Context(OPEN, null, false, false, false,
                    false), () -> mayScopedChange(level, EDGE_A)));
            assertTrue(FabricMutationContext.during(new FabricMutationContext.Context(EDGE_A, null, false, false, false,
                    false), () -> mayScopedChange(level, OPEN)));
            assertFalse(FabricMutationContext.during(new FabricMutationContext.Context(null, null, false, true, false,
                    false), () -> mayScopedChange(level, IN_A)));
            assertTrue(mayScopedChange(level, IN_A));
        });
    }

    @Test
    void potionsAffectClaimedCreaturesOnlyFromTrustedThrowersOrDispensersInTheClaimAndSoDoTheirWebs() throws Exception {
        session((level, owner, guest) -> {
            class_1429 cow = at(new class_1429(level), IN_A);
            class_1293 harm = new class_1293(class_1294.field_5921);
            // On the class_1429 in A, guest's thrown potion and weaving are refused and the
            // owner's potion is allowed. Guest's potion on a creature on open land is allowed.
            assertFalse(mayApplyPotionEffect(cow, level, thrown(level, guest), harm));
            assertFalse(mayApplyWeaving(cow, level, thrown(level, guest)));
            assertTrue(mayApplyPotionEffect(cow, level, thrown(level, owner), harm));
            assertTrue(mayApplyPotionEffect(at(new class_1429(level), OPEN), level, thrown(level, guest), harm));

            // Potions with no thrower are judged by where rememberDispensedProjectile recorded
            // them: one from EDGE_A, inside A, is allowed, and one from OPEN is refused.
            class_1676 inside = thrown(level, null);
            rememberDispensedProjectile(inside, level, EDGE_A);
            class_1676 outside = thrown(level, null);
            rememberDispensedProjectile(outside, level, OPEN);
            assertTrue(mayApplyPotionEffect(cow, level, inside, harm));
            assertFalse(mayApplyPotionEffect(cow, level, outside, harm));
            // A lingering cloud takes the origin of the impact that makes it.
            class_1295[] cloud = new class_1295[1];
            // The cloud is made while inside's impact runs, so it takes inside's origin and is
            // allowed.
            FabricPotionSources.duringImpact(inside, () -> cloud[0] = new class_1295(level, null));
            assertTrue(mayApplyPotionEffect(cow, level, cloud[0], harm));

            // In A, guest and no player are refused a web and the owner is allowed. On open land,
            // even no player may place one.
            assertFalse(mayPlaceWeavingWeb(level, IN_A, guest));
            assertFalse(mayPlaceWeavingWeb(level, IN_A, null));
            assertTrue(mayPlaceWeavingWeb(level, IN_A, owner));
            assertTrue(mayPlaceWeavingWeb(level, OPEN, null));
        });
    }

    private static class_1676 thrown(class_3218 level, class_3222 thrower) {
        // Passes thrower to method_7432. The tests pass null for the dispensed potions.
        class_1676 potion = new class_1676(level);
        potion.method_7432(thrower);
        return potion;
    }

    @Test
    void whatAPlayersItemUseAddsToAClaimTakesTheirTrustAndFallingBlocksLandOnlyInTheirOwnClaim() throws Exception {
        session((level, owner, guest) -> {
            // Container trust only, so the guest stays below build trust in A.
            active.claims.trust(active.claims.findClaimAt(level, IN_A).id(), guest.method_5667(),
                    ClaimTrustLevel.CONTAINER);
            class_1429 calf = at(new class_1429(level), IN_A);
            // Spawned through item use with that reason, the class_1429 is allowed for the guest
            // with container trust. A class_1531 in A needs the owner, except with the death flag
            // set, where a class_1542 is allowed, or with no context at all.
            rememberSpawnReason(calf, "SPAWN_ITEM_USE");
            assertTrue(during(guest, false, false, () -> maySpawn(level, calf)));
            assertFalse(during(guest, false, false, () -> maySpawn(level, at(new class_1531(level), IN_A))));
            assertTrue(during(owner, false, false, () -> maySpawn(level, at(new class_1531(level), IN_A))));
            assertTrue(during(guest, false, true, () -> maySpawn(level, at(new class_1542(level), IN_A))));
            assertTrue(maySpawn(level, at(new class_1531(level), IN_A)));

            // Both falling blocks go through maySpawn at their spawn spots, OPEN and five above
            // IN_A, so that their origins are recorded. The results are not used.
            class_1540 cannonball = at(new class_1540(level, class_2246.field_10102.method_9564()), OPEN);
            class_1540 sand = at(new class_1540(level, class_2246.field_10102.method_9564()), IN_A.method_10086(5));
            maySpawn(level, cannonball);
            maySpawn(level, sand);
            // Then they are moved and added to the level. The one from outside may not land at
            // EDGE_A, while the one from inside A may land at IN_A.
            level.entities.add(at(cannonball, EDGE_A));
            level.entities.add(at(sand, IN_A));
            assertFalse(mayFallingBlockLand(level, cannonball.method_6964(), EDGE_A));
            assertTrue(mayFallingBlockLand(level, sand.method_6964(), IN_A));
        });
    }

    @Test
    void signsAndLecternBooksNeedTrustAndTheRefusedPlayerIsTold() throws Exception {
        session((level, owner, guest) -> {
            // Guest may not edit a sign in A but may edit one on open land, and the owner may edit
            // one in A.
            assertFalse(mayEditSign(guest, level, IN_A));
            assertTrue(mayEditSign(owner, level, IN_A));
            assertTrue(mayEditSign(guest, level, OPEN));

            // Each looks north at a lectern on the claim's edge, at eye height.
            level.method_8652(EDGE_A.method_10086(1), class_2246.field_10504.method_9564(), 3);
            // Both readers stand two blocks from OPEN along field_11035, with rotation 180, so
            // that the lectern above EDGE_A lies in their line of sight.
            for (class_3222 reader : List.of(owner, guest)) {
                at(reader, OPEN.method_10079(class_2350.field_11035, 2)).setRotation(180, 0);
            }
            // Guest is refused the book and the owner allowed. Turned to rotation 0, guest no
            // longer looks at the lectern and is allowed.
            assertFalse(mayTakeLecternBook(new class_3916(), guest));
            assertTrue(mayTakeLecternBook(new class_3916(), owner));
            guest.setRotation(0, 0);
            assertTrue(mayTakeLecternBook(new class_3916(), guest));
            // Each refusal must also have sent guest its message.
            assertTrue(guest.received.containsAll(List.of("[to Guest] You may not edit signs in this claim.",
                    "[to Guest] You may not take books from lecterns in this claim.")), guest.received::toString);
        });
    }

    @Test
    void pearlsAndChorusFruitTakeNoUntrustedPlayerIntoAClaim() throws Exception {
        session((level, owner, guest) -> {
            // A hit on IN_A, on face field_11036 and at the centre point from method_24953.
            class_3965 hit = new class_3965(class_243.method_24953(IN_A), class_2350.field_11036, IN_A, false);
            // Guest's pearl at IN_A is refused and the owner's is allowed. Guest's pearl lying at
            // OPEN is allowed even though the hit is the same.
            assertFalse(mayPearlLand(pearl(level, guest, IN_A), hit));
            assertTrue(mayPearlLand(pearl(level, owner, IN_A), hit));
            assertTrue(mayPearlLand(pearl(level, guest, OPEN), hit));

            // The owner in A is allowed, and the guest in A is refused. After that, his
            // method_24515 is 5, 64, 20, the block of the given coordinates, and from there
            // coordinates inside A are allowed.
            assertTrue(mayChorusLand(at(owner, IN_A), 5.5, 64, 20.5));
            assertFalse(mayChorusLand(at(guest, IN_A), 5.5, 64, 20.5));
            assertEquals(new class_2338(5, 64, 20), guest.method_24515());
            assertTrue(mayChorusLand(guest, 5.5, 64, 5.5));
        });
    }

    private static class_1684 pearl(class_3218 level, class_3222 thrower, class_2338 pos) {
        // Placed at pos, with thrower passed to method_7432.
        class_1684 pearl = at(new class_1684(level), pos);
        pearl.method_7432(thrower);
        return pearl;
    }
}
