/*
 * Drives scripted server sessions through FabricSession and checks the messages printed for the
 * trust, abandon, transfer, adminclaims and ignoreclaims commands, plus the callbacks fired on
 * deletion and transfer. Every session starts with Alice's claim and all four players standing in
 * it, so commands act on that claim until a player moves.
 */
package com.belrovo.fabric;

import static com.belrovo.fabric.FabricSession.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricClaimCommandsTest {
    @TempDir
    Path gameDir;

    @BeforeEach
    void writeConfig() throws Exception {
        // Each player starts with 400 claim blocks; Alice's 10 by 10 claim uses 100 of them.
        FabricSession.config(gameDir, "initialClaimBlocks: 400\n");
    }

    /** Alice claims 10..19 and stands in it with Bob and Carl; Olga is an operator. */
    private String session(List<String> mods, Runnable started, String... lines) throws Exception {
        // Two shovel uses at opposite corners create the claim; mods is passed through to
        // FabricSession.run, and started is where the tests register listeners.
        List<String> all = new ArrayList<>(List.of("join Alice", "join Bob", "join Carl", "join Olga op",
                "give Alice golden_shovel", "use Alice 10 64 10", "use Alice 19 64 19",
                "move Alice 15 64 15", "move Bob 15 64 15", "move Carl 15 64 15", "move Olga 15 64 15"));
        all.addAll(List.of(lines));
        return FabricSession.run(gameDir, mods, started, all.toArray(new String[0]));
    }

    @Test
    void trustGivesAndTakesTheLevelsThatLetAPlayerManageTheClaim() throws Exception {
        // Bob is refused while untrusted and with container trust only; permissiontrust gives him
        // edit trust, enough to give Carl the build trust that lets Carl's second placement
        // through. With LuckPerms loaded, denying griefprevention.permissiontrust stops Bob using
        // that command, and after Alice's untrust he is refused again.
        String printed = session(List.of("luckperms"), () -> { },
                "place Carl stone 12 64 12", "cmd Bob trust Carl", "cmd Alice containertrust Bob", "cmd Bob trust Carl",
                "cmd Alice permissiontrust Bob", "cmd Bob trust Carl", "lp Bob griefprevention.permissiontrust false",
                "cmd Bob permissiontrust Carl", "cmd Alice untrust Bob", "cmd Bob untrust Carl",
                "place Carl stone 12 64 12", "cmd Alice trust", "cmd Alice trust Nobody", "console trust Bob",
                "move Alice 50 64 50", "cmd Alice trust Bob");
        assertPrinted(printed,
                "[to Carl] You need permission from Alice to build here.",
                "[to Bob] You may not change this claim.",
                "[to Alice] Gave Bob container trust in this claim.",
                "[to Alice] Gave Bob edit trust in this claim.",
                "[to Bob] Gave Carl build trust in this claim.",
                "Carl placed minecraft:stone at 12 64 12",
                "[to Bob] You do not have permission to do that.",
                "[to Alice] Bob no longer has any trust in this claim.",
                "[to Alice] Usage: /trust <player>",
                "[to Alice] No player named Nobody is known.",
                "[to console] Only players can use this command.",
                "[to Alice] You are not standing in a claim.");
        // Bob was refused with no trust, with container trust only, and once his edit trust was gone.
        assertEquals(4, printed.split("\\[to Bob] You may not change this claim\\.", -1).length, printed);
    }

    @Test
    void onlyWhoMayChangeAClaimAbandonsItAndAnAdministratorTransfersOne() throws Exception {
        List<String> events = new ArrayList<>();
        // Listeners record each deletion and transfer with the acting player's name.
        String printed = session(List.of(), () -> {
            ClaimDeletedCallback.EVENT.register((claim, player) -> events.add("deleted by " + player.method_5820()));
            ClaimTransferredCallback.EVENT.register((claim, owner, player) ->
                    events.add("given to " + owner + " by " + player.method_5820()));
        }, "cmd Bob abandonclaim", "cmd Alice transferclaim Bob", "cmd Olga transferclaim",
                "cmd Olga transferclaim Nobody", "cmd Olga transferclaim Bob", "cmd Alice abandonclaim",
                "cmd Bob abandonclaim", "cmd Bob abandonclaim");
        // Only the operator may transfer; once Bob owns the claim Alice can no longer abandon it,
        // Bob's abandon reports 400 blocks left, and a second abandon finds no claim.
        assertPrinted(printed,
                "[to Bob] You may not change this claim.",
                "[to Alice] You do not have permission to do that.",
                "[to Olga] Usage: /transferclaim <player>",
                "[to Olga] No player named Nobody is known.",
                "[to Olga] This claim now belongs to Bob.",
                "[to Alice] You may not change this claim.",
                "[to Bob] Claim abandoned. You have 400 claim blocks left.",
                "[to Bob] You are not standing in a claim.");
        // Players in a session get the UUID derived from OfflinePlayer: plus their name, so the
        // transfer event carries this value as owner.
        UUID bob = UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes(StandardCharsets.UTF_8));
        // Refused commands fire nothing, leaving one transfer and one deletion in that order.
        assertEquals(List.of("given to " + bob + " by Olga", "deleted by Bob"), events);
    }

    @Test
    void anAdministratorManagesTheirAdminClaimByCommandAndOthersMayNot() throws Exception {
        // In adminclaims mode Olga's two shovel uses make an admin claim at 30..39; Bob's build
        // trust there lets him neither trust Carl nor abandon it, so the split finds two refusals,
        // and Olga's abandon still leaves her 400 blocks.
        String printed = session(List.of(), () -> { }, "give Olga golden_shovel", "cmd Olga adminclaims",
                "use Olga 30 64 30", "use Olga 39 64 39", "move Olga 35 64 35", "move Bob 35 64 35",
                "cmd Olga trust Bob", "cmd Bob trust Carl", "cmd Bob abandonclaim", "cmd Olga abandonclaim");
        assertPrinted(printed,
                "[to Olga] Admin claim created.",
                "[to Olga] Gave Bob build trust in this claim.",
                "[to Bob] You may not change this claim.",
                "[to Olga] Claim abandoned. You have 400 claim blocks left.");
        assertEquals(3, printed.split("\\[to Bob] You may not change this claim\\.", -1).length, printed);
    }

    @Test
    void anOperatorIgnoringClaimsManagesAnyClaimUntilToggledBack() throws Exception {
        // ignoreclaims is refused to the non-operator Bob; Olga may not change Alice's claim until
        // she turns it on, and running it again turns it off.
        String printed = session(List.of(), () -> { }, "cmd Bob ignoreclaims", "cmd Olga trust Bob",
                "cmd Olga ignoreclaims", "cmd Olga trust Bob", "cmd Olga ignoreclaims", "console ignoreclaims");
        assertPrinted(printed,
                "[to Bob] You do not have permission to do that.",
                "[to Olga] You may not change this claim.",
                "[to Olga] You now ignore claims.",
                "[to Olga] Gave Bob build trust in this claim.",
                "[to Olga] You respect claims again.",
                "[to console] Only players can use this command.");
    }
}
