/*
 * Checks NeoForgeAdapterSelector, which reads adapters from a Properties index: the adapters key
 * lists tags, and each tag needs minecraft, entrypoint and mixins keys under adapter.<tag>. select
 * returns the first adapter whose minecraft range matches a version, or null, and describe joins
 * the ranges in list order. Ranges use [ ] for inclusive ends, ( ) for exclusive ends, an empty
 * side for no limit, or a plain comma list of exact versions.
 */
package com.belrovo.neoforge.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class NeoForgeAdapterSelectorTest {
    /**
     * Parses the text with the standard Properties format, so each line is a key=value pair.
     */
    private static Properties index(String text) throws IOException {
        Properties properties = new Properties();
        properties.load(new StringReader(text));
        return properties;
    }

    @Test
    void parsesTagsInOrderAndSelectsTheFirstMatchingRange() throws IOException {
        // The spaces around old and new are trimmed, since the tags come back as plain old and
        // new.
        List<NeoForgeAdapter> adapters = NeoForgeAdapterSelector.parse(index(
                "adapters= old , new\n"
                        + "adapter.old.minecraft=[1.21.10]\nadapter.old.entrypoint=a.Old\nadapter.old.mixins=a.old\n"
                        + "adapter.new.minecraft=[1.21.11,1.21.12)\nadapter.new.entrypoint=a.New\nadapter.new.mixins=a.new\n"));
        assertEquals("new", NeoForgeAdapterSelector.select(adapters, "1.21.11").tag());
        assertEquals("old", NeoForgeAdapterSelector.select(adapters, "1.21.10").tag());
        // 1.21.12 is the excluded upper end of new and not old's single version, so no adapter
        // matches.
        assertNull(NeoForgeAdapterSelector.select(adapters, "1.21.12"));
        assertEquals("[1.21.10], [1.21.11,1.21.12)", NeoForgeAdapterSelector.describe(adapters));
    }

    @Test
    void refusesAnEmptyIndexOrAnAdapterMissingAField() {
        assertThrows(IOException.class, () -> NeoForgeAdapterSelector.parse(index("adapters=\n")));
        // This adapter has minecraft and entrypoint but no mixins key, which is enough to refuse
        // the whole index.
        assertThrows(IOException.class, () -> NeoForgeAdapterSelector.parse(index(
                "adapters=a\nadapter.a.minecraft=[1.21.11]\nadapter.a.entrypoint=x.A\n")));
    }

    @Test
    void rangesHonourInclusivityOpenSidesListsAndSuffixes() {
        // A suffix such as -pre1 still leaves 1.21.11 inside a range whose inclusive lower end is
        // 1.21.11.
        assertTrue(NeoForgeAdapterSelector.matchesRange("1.21.11-pre1", "[1.21.11,1.21.12)"));
        assertFalse(NeoForgeAdapterSelector.matchesRange("1.21.12", "[1.21.11,1.21.12)"));
        assertTrue(NeoForgeAdapterSelector.matchesRange("1.21.12", "(1.21.11,1.21.12]"));
        assertFalse(NeoForgeAdapterSelector.matchesRange("1.21.11", "(1.21.11,)"));
        assertTrue(NeoForgeAdapterSelector.matchesRange("27.0", "[26.1,)"));
        // Without brackets the text is a list of exact versions, and 1.21 equals 1.21.0, so a
        // missing part counts as zero.
        assertTrue(NeoForgeAdapterSelector.matchesRange("1.21", "1.20, 1.21.0"));
        assertFalse(NeoForgeAdapterSelector.matchesRange("1.21.1", "[1.21]"));
        // Parts compare as numbers, not text: 10 is above 9, though "10" sorts before "9" as a
        // string.
        assertTrue(NeoForgeAdapterSelector.compareVersions("1.21.10", "1.21.9") > 0);
    }
}
