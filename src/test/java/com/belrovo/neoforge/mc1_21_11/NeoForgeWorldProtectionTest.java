/*
 * Calls the static checks of FabricWorldProtection directly against a live session. Each test
 * starts the mod, lets Owner and Guest join and gives Owner a claim over x and z 0 to 9. A Check
 * callback then gets the level and both players and asserts what each check allows for damage,
 * fishing, potions, webs, fluids, pistons, portals, spawns and signs. Some checks read the actor
 * from a FabricMutationContext set by during. Others read origins stored by FabricPotionSources or
 * a spawn reason remembered beforehand.
 */
package com.belrovo.neoforge.mc1_21_11;

import static com.belrovo.neoforge.mc1_21_11.FabricWorldProtection.*;
import static com.belrovo.neoforge.mc1_21_11.NeoForgeSession.claims;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimTrustLevel;
import com.belrovo.neoforge.mc1_21_11.NeoForgeSession.Step;
import com.belrovo.protection.BlockPoint;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeoForgeWorldProtectionTest {
    /** Owner's claim holds x and z 0 to 9; z 10 on is open land. */
    private static final BlockPos IN = new BlockPos(5, 64, 5);
    /**
     * The last row inside the claim, so a step south leaves it.
     */
    private static final BlockPos EDGE = new BlockPos(5, 64, 9);
    /**
     * Ten blocks outside the claim on open land.
     */
    private static final BlockPos OPEN = new BlockPos(5, 64, 20);
    /**
     * The piston in the fluids test stands at EDGE moved one block north, 5 64 8, and the alert
     * names that block.
     */
    private static final String PISTON_ALERT =
            "[to Owner] Stopped a piston in your claim from moving blocks out of it at 5, 64, 8.";

    @TempDir
    Path gameDir;

    /**
     * Test body run inside the session once both players have joined and the claim exists; a
     * thrown exception fails the test.
     */
    interface Check {
        void run(ServerLevel level, ServerPlayer owner, ServerPlayer guest) throws Exception;
    }

    /** A monster: not guarded by claims. */
    private static final class Zombie extends Mob implements Enemy {
        /**
         * A minimal monster; as an Enemy it should be left unguarded by claims.
         */
        Zombie(Level level) {
            super(level);
        }
    }

    /** Starts the mod, lets Owner and Guest join, gives Owner the claim, runs the check, then the console lines. */
    private String session(Check check, String... after) throws Exception {
        // Filled by the join hook, so the later Step can look players up by name.
        Map<String, ServerPlayer> players = new HashMap<>();
        // The join hook must be registered before the "join" lines, or the players would not be
        // captured. The third Step then runs after both have joined, creates Owner's claim and
        // calls the check.
        Object[] lines = {
                (Step) () -> ModPlatform.current().onPlayerJoin((player, server) -> players.put(player.getScoreboardName(), player)),
                "join Owner", "join Guest", (Step) () -> {
                    ServerPlayer owner = players.get("Owner");
                    claims().createClaim("minecraft:overworld", ClaimBounds.rectangle(0, -64, 0, 9, 320, 9),
                            owner.getUUID(), null, false);
                    check.run((ServerLevel) owner.level(), owner, players.get("Guest"));
                }};
        // Any extra console lines run after the check, for instance to await alerts that arrive
        // later.
        return NeoForgeSession.run(gameDir, Stream.concat(Arrays.stream(lines), Arrays.stream(after)).toArray());
    }

    private static <T extends Entity> T at(T entity, BlockPos pos) {
        // Centres the entity on the block's column, so its block position is the given one.
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        return entity;
    }

    private static Animal cow(Level level, BlockPos pos) {
        // An anonymous subclass gives a plain animal with no behaviour of its own, one that claims
        // should guard.
        return at(new Animal(level) { }, pos);
    }

    private static Projectile thrown(Level level, Entity thrower) {
        // The thrower becomes the owner and may be null, as for a potion with no player behind it.
        Projectile potion = new Projectile(level) { };
        potion.setOwner(thrower);
        return potion;
    }

    private static <T> T during(Entity actor, boolean portal, boolean death, Supplier<T> body) {
        // Runs body with actor as the current mutation actor, and with the portal and death flags
        // as given; the context's first value is null and its two other flags are false.
        return FabricMutationContext.during(new FabricMutationContext.Context(null, actor, portal, false, false, death), body);
    }

    @Test
    void allowsEverythingBeforeInstallAndInWorldsTheSettingsDoNotCoverButSilverfishOnceInstalled() throws Exception {
        // Clearing the installed instance makes the checks below run as if the mod had never
        // started.
        FabricWorldProtection.active = null;
        // Builds a level outside any session, so nothing is installed while it is checked.
        ServerLevel level = new ServerLevel(new MinecraftServer(gameDir), Level.OVERWORLD);
        assertTrue(maySilverfishBreakBlocks());
        assertTrue(mayLightningStartFire(level, at(new LightningBolt(level), IN)));
        assertTrue(mayPlaceWeavingWeb(level, IN, null));
        ServerPlayer player = new ServerPlayer(level, UUID.randomUUID(), "Guest");
        markFreshSpawn(player);
        // Marking a fresh spawn before installation has no effect.
        assertFalse(freshImmune(player));

        Path config = Files.createDirectories(gameDir.resolve("config").resolve(ModPlatform.MOD_ID));
        // The claims world list covers only the overworld, leaving the nether outside the
        // settings.
        Files.writeString(config.resolve("config.yml"), "worlds:\n  claims:\n    - minecraft:overworld\n");
        session((overworld, owner, guest) -> {
            ServerLevel nether = overworld.getServer().serverLevels.get(Level.NETHER);
            claims().createClaim("minecraft:the_nether", ClaimBounds.rectangle(0, 0, 0, 9, 255, 9), owner.getUUID(),
                    null, false);
            // Once installed, silverfish are refused in every world, including uncovered ones.
            assertFalse(maySilverfishBreakBlocks());
            assertFalse(mayLightningStartFire(overworld, at(new LightningBolt(overworld), IN)));
            // The nether claim exists but its world is not covered, so lightning and sign edits
            // there are allowed.
            assertTrue(mayLightningStartFire(nether, at(new LightningBolt(nether), IN)));
            assertTrue(mayEditSign(guest, nether, IN));
        });
    }

    @Test
    void playersWithoutBuildTrustHurtNothingGuardedInAClaim() throws Exception {
        session((level, owner, guest) -> {
            // Guest has no build trust, so the claimed cow, armour stand and item frame are all
            // spared.
            DamageSource byGuest = new DamageSource(guest);
            assertFalse(mayDamage(cow(level, IN), level, byGuest));
            assertFalse(mayDamage(at(new ArmorStand(level), IN), level, byGuest));
            assertFalse(mayDamage(at(new ItemFrame(level), IN), level, byGuest));
            assertTrue(mayDamage(cow(level, IN), level, new DamageSource(owner)));
            // Damage with no attacking entity is allowed, as are monsters, dropped items and
            // creatures on open land.
            assertTrue(mayDamage(cow(level, IN), level, new DamageSource(null)));
            assertTrue(mayDamage(at(new Zombie(level), IN), level, byGuest));
            assertTrue(mayDamage(at(new ItemEntity(level), IN), level, byGuest));
            assertTrue(mayDamage(cow(level, OPEN), level, byGuest));
        });
    }

    @Test
    void aFreshlyRespawnedPlayerIsSparedByOtherPlayersUntilTheyMove() throws Exception {
        session((level, owner, guest) -> {
            // Guest is placed on open land before marking, so the protection holds outside claims
            // too.
            markFreshSpawn(at(guest, OPEN));
            assertTrue(freshImmune(guest));
            assertFalse(mayDamage(guest, level, new DamageSource(owner)));
            // Only the freshly spawned player is spared; Guest may still hurt Owner, even inside
            // Owner's claim.
            assertTrue(mayDamage(at(owner, IN), level, new DamageSource(guest)));
            // Moving one block up counts as moving, which ends the immunity.
            at(guest, OPEN.above());
            assertTrue(mayDamage(guest, level, new DamageSource(owner)));
            assertFalse(freshImmune(guest));
        });
    }

    @Test
    void fishingRodsReelInClaimedCreaturesOnlyForPlayersWithContainerTrust() throws Exception {
        session((level, owner, guest) -> {
            // Reeling a claimed cow needs container trust, which Guest lacks. A null reeler, a
            // monster and a creature on open land are allowed.
            assertFalse(mayReelIn(guest, cow(level, IN)));
            assertTrue(mayReelIn(owner, cow(level, IN)));
            assertTrue(mayReelIn(null, cow(level, IN)));
            assertTrue(mayReelIn(guest, at(new Zombie(level), IN)));
            assertTrue(mayReelIn(guest, cow(level, OPEN)));
        });
    }

    @Test
    void potionsAffectClaimedCreaturesOnlyFromTrustedThrowersOrDispensersInTheClaimAndSoDoTheirWebs() throws Exception {
        session((level, owner, guest) -> {
            Animal cow = cow(level, IN);
            MobEffectInstance harm = new MobEffectInstance(MobEffects.INSTANT_DAMAGE);
            // Guest's thrown potion and its weaving are refused on the claimed cow, while Owner's
            // throw, or any throw at a cow on open land, is allowed.
            assertFalse(mayApplyPotionEffect(cow, level, thrown(level, guest), harm));
            assertFalse(mayApplyWeaving(cow, level, thrown(level, guest)));
            assertTrue(mayApplyPotionEffect(cow, level, thrown(level, owner), harm));
            assertTrue(mayApplyPotionEffect(cow(level, OPEN), level, thrown(level, guest), harm));

            Projectile inside = thrown(level, null);
            // An origin of 5 64 9 lies inside the claim and one of 5 64 10 just outside it, so
            // only the potion from inside may affect the claimed cow.
            FabricPotionSources.remember(inside, new FabricPotionSources.Origin("minecraft:overworld", new BlockPoint(5, 64, 9)));
            Projectile outside = thrown(level, null);
            FabricPotionSources.remember(outside, new FabricPotionSources.Origin("minecraft:overworld", new BlockPoint(5, 64, 10)));
            assertTrue(mayApplyPotionEffect(cow, level, inside, harm));
            assertFalse(mayApplyPotionEffect(cow, level, outside, harm));
            // A cloud made during the impact takes its origin (the cloud's constructor mixin); its owner counts as thrower.
            AreaEffectCloud[] cloud = new AreaEffectCloud[1];
            // The cloud is created within the impact of the inside potion, so it takes that origin
            // and may weave.
            FabricPotionSources.duringImpact(inside, () -> cloud[0] = new AreaEffectCloud(level));
            assertTrue(mayApplyWeaving(cow, level, cloud[0]));
            // Once Guest owns the cloud, Guest counts as the thrower and is refused despite the
            // inside origin.
            cloud[0].setOwner(guest);
            assertFalse(mayApplyWeaving(cow, level, cloud[0]));

            // Webs in the claim are refused for Guest and for no player at all, but allowed for
            // Owner; webs on open land are allowed without a player.
            assertFalse(mayPlaceWeavingWeb(level, IN, guest));
            assertFalse(mayPlaceWeavingWeb(level, IN, null));
            assertTrue(mayPlaceWeavingWeb(level, IN, owner));
            assertTrue(mayPlaceWeavingWeb(level, OPEN, null));
        });
    }

    @Test
    void fluidsAndPistonsCrossNoClaimEdgeAndTheOnlineOwnerIsAlerted() throws Exception {
        // Alerts come in bursts, two seconds after the first crossing; the console ticks until the last is sent.
        String printed = session((level, owner, guest) -> {
            FluidState water = new FluidState();
            // The refused flow is reported at 5, 64, 9, which is EDGE itself, and flowing north
            // means coming from z 10 on open land. Flowing south into IN comes from z 4, which is
            // inside.
            assertFalse(mayFlow(level, EDGE, Direction.NORTH, water));
            assertTrue(mayFlow(level, IN, Direction.SOUTH, water));
            BlockPos piston = EDGE.relative(Direction.NORTH, 1);
            // The piston at 5 64 8 would push EDGE south to z 10, out of the claim, so it is
            // refused and Owner is alerted. Pushing 5 64 6 south to z 7 stays inside and is
            // allowed.
            assertFalse(mayMovePiston(level, piston, Direction.SOUTH, true, Direction.SOUTH, List.of(EDGE), List.of()));
            assertTrue(mayMovePiston(level, IN, Direction.SOUTH, true, Direction.SOUTH,
                    List.of(IN.relative(Direction.SOUTH, 1)), List.of()));
        }, "await " + PISTON_ALERT);
        NeoForgeSession.assertPrinted(printed, "[to Owner] Stopped liquid from flowing into your claim at 5, 64, 9.",
                PISTON_ALERT);
    }

    @Test
    void aPortalTakesUpClaimedBlocksOnlyForATravellerWithBuildTrust() throws Exception {
        session((level, owner, guest) -> {
            // The portal would take one open and one claimed block; its actor is read from the
            // context set by during.
            Supplier<Boolean> portal = () -> mayCreatePortal(level, List.of(OPEN, IN),
                    FabricMutationContext.current().actor());
            // Guest, who lacks build trust, is refused, as is a cow acting as the traveller, while
            // Owner is allowed. With no actor, any claimed block refuses the portal and all-open
            // blocks allow it.
            assertFalse(during(guest, true, false, portal));
            assertFalse(during(cow(level, OPEN), true, false, portal));
            assertTrue(during(owner, true, false, portal));
            assertFalse(mayCreatePortal(level, List.of(IN), null));
            assertTrue(mayCreatePortal(level, List.of(OPEN), null));
        });
    }

    @Test
    void whatAPlayersItemUseSpawnsInAClaimTakesTheirTrustByItsSpawnReason() throws Exception {
        session((level, owner, guest) -> {
            // Container trust is below build trust; it is enough for an item-use spawn but not for
            // an armour stand.
            claims().trust(claims().findClaimAt(level, IN).id(), guest.getUUID(), ClaimTrustLevel.CONTAINER);
            Animal calf = cow(level, IN);
            // The remembered spawn reason makes the calf's spawn judged by Guest's container
            // trust.
            rememberSpawnReason(calf, "SPAWN_ITEM_USE");
            assertTrue(during(guest, false, false, () -> maySpawn(level, calf)));
            assertFalse(during(guest, false, false, () -> maySpawn(level, at(new ArmorStand(level), IN))));
            assertTrue(during(guest, false, false, () -> maySpawn(level, at(new ArmorStand(level), OPEN))));
            assertTrue(during(owner, false, false, () -> maySpawn(level, at(new ArmorStand(level), IN))));
            // Spawns inside a death or portal context are allowed, and with no context at all
            // every spawn is allowed.
            assertTrue(during(guest, false, true, () -> maySpawn(level, at(new ItemEntity(level), IN))));
            assertTrue(during(guest, true, false, () -> maySpawn(level, at(new ArmorStand(level), IN))));
            assertTrue(maySpawn(level, at(new ArmorStand(level), IN)));
        });
    }

    @Test
    void signsInAClaimAreEditedOnlyWithBuildTrustAndTheRefusedPlayerIsTold() throws Exception {
        session((level, owner, guest) -> {
            assertFalse(mayEditSign(guest, level, IN));
            assertTrue(mayEditSign(owner, level, IN));
            assertTrue(mayEditSign(guest, level, OPEN));
            // The refusal also sends Guest a chat message, which the player records.
            assertTrue(guest.received().contains("[to Guest] You may not edit signs in this claim."),
                    guest.received()::toString);
        });
    }
}
