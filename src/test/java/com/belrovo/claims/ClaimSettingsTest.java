/*
 * Checks that ClaimSettings, built from a config folder and a mod id, copies the bundled
 * config.yml into a subfolder named by the id on first start. It also checks that edited values
 * are read, that keys left out keep their defaults, and that a file it cannot parse is refused
 * with an IOException naming the file. Each test gets a fresh temporary folder, so the first test
 * starts with no config present.
 */
package com.belrovo.claims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClaimSettingsTest {
    /**
     * Also the name of the subfolder the settings file lives in, so configDir/MOD_ID/config.yml is
     * the same path the first test reads the copy from.
     */
    private static final String MOD_ID = "griefprevention3d";

    @TempDir
    Path configDir;

    @Test
    void firstStartCopiesTheDefaultFileAndReadsIt() throws IOException {
        ClaimSettings settings = new ClaimSettings(configDir, MOD_ID);
        try (InputStream shipped = ClaimSettings.class.getResourceAsStream("/griefprevention3d/config.yml")) {
            // The copy must hold exactly the text of the bundled resource, so the values asserted
            // below are that resource's defaults.
            assertEquals(new String(shipped.readAllBytes()), Files.readString(configDir.resolve("griefprevention3d/config.yml")));
        }
        assertTrue(settings.world().appliesTo("minecraft:the_end"));
        assertFalse(settings.world().creativeRulesApply("minecraft:overworld"));
        assertEquals("minecraft:golden_shovel", settings.tools().modificationTool());
        assertEquals(100, settings.tools().minimumArea());
        assertEquals(25, settings.tools().shaped().minimumArea());
        assertEquals(60, settings.expiration().daysInactive());
        assertEquals(0.5D, settings.economy().claimBlocksSellValue());
        assertTrue(settings.preventBlockPlaceClimbing());
    }

    @Test
    void editedValuesAreReadAndMissingKeysTakeTheirDefaults() throws IOException {
        // Files.writeString does not create parent folders, so the subfolder is made first; with a
        // file already present the constructor reads it instead of copying the default.
        Files.createDirectories(configDir.resolve(MOD_ID));
        Files.writeString(configDir.resolve(MOD_ID).resolve("config.yml"), String.join("\n",
                "worlds:",
                "  claims: [minecraft:overworld]",
                "  creative: [minecraft:the_end]",
                "tools:",
                "  minimumWidth: 3",
                "economy:",
                "  claimBlocksPurchaseCost: 2",
                "initialClaimBlocks: 250"));
        ClaimSettings settings = new ClaimSettings(configDir, MOD_ID);
        // The end is listed only under creative, yet appliesTo holds for it, so creative worlds
        // also count as claim worlds; the nether, absent from both lists, takes no claims.
        assertFalse(settings.world().appliesTo("minecraft:the_nether"));
        assertTrue(settings.world().appliesTo("minecraft:the_end"));
        assertTrue(settings.world().creativeRulesApply("minecraft:the_end"));
        assertEquals(3, settings.tools().minimumWidth());
        // minimumArea, chestClaimDays and allowTrappedInAdminClaims are missing from the file and
        // keep their defaults, while the integer 2 written for the purchase cost reads back as the
        // double 2.0.
        assertEquals(100, settings.tools().minimumArea());
        assertEquals(2.0D, settings.economy().claimBlocksPurchaseCost());
        assertEquals(250, settings.initialClaimBlocks());
        assertEquals(7, settings.expiration().chestClaimDays());
        assertFalse(settings.allowTrappedInAdminClaims());
    }

    @Test
    void aMalformedFileIsRefusedByName() throws IOException {
        Path file = Files.createDirectories(configDir.resolve(MOD_ID)).resolve("config.yml");
        // An unclosed flow sequence is a YAML syntax error; the second write is valid YAML but
        // puts a word where a number belongs, and that must fail too.
        Files.writeString(file, "tools: [unclosed");
        assertTrue(assertThrows(IOException.class, () -> new ClaimSettings(configDir, MOD_ID)).getMessage().contains(file.toString()));
        Files.writeString(file, "initialClaimBlocks: many");
        assertThrows(IOException.class, () -> new ClaimSettings(configDir, MOD_ID));
    }
}
