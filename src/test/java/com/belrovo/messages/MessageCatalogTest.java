/*
 * Checks that MessageCatalog keeps a messages.yml in the folder it is given, writing every
 * MessageKey's default text on first start and adding missing keys to an existing file without
 * dropping the owner's texts. The file is rewritten by the constructor, so each check reads it
 * back through a second catalog. format fills {0}-style placeholders from its arguments and leaves
 * the rest as written.
 */
package com.belrovo.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessageCatalogTest {
    @TempDir
    Path folder;

    @Test
    void firstStartWritesEveryDefaultText() throws IOException {
        MessageCatalog catalog = new MessageCatalog(folder.resolve("mod"));
        // The mod folder was never created by the test, so the constructor makes it along with the
        // file.
        String written = Files.readString(folder.resolve("mod/messages.yml"));
        for (MessageKey key : MessageKey.values()) {
            assertTrue(written.contains(key.key() + ":"), key.key());
        }
        // With no arguments, a key the owner never changed formats to exactly its default text.
        assertEquals(MessageKey.CLAIM_EXPIRY_NO_CLAIM.defaultText(), catalog.format(MessageKey.CLAIM_EXPIRY_NO_CLAIM));
        // The written file reads back to the same texts, a regex with backslashes included.
        assertEquals(MessageKey.HOW_TO_CLAIM_REGEX.defaultText(),
                new MessageCatalog(folder.resolve("mod")).format(MessageKey.HOW_TO_CLAIM_REGEX));
    }

    @Test
    void anOverrideIsFilledAndMissingKeysAreAddedWithoutLosingIt() throws IOException {
        Path file = folder.resolve("messages.yml");
        // Only one key is given, so every other key counts as missing and must be appended.
        Files.writeString(file, "ClaimExpiryOwnerStatus: \"&a{0} isn't {1} {2}\"\n");
        MessageCatalog catalog = new MessageCatalog(folder);
        // Two arguments fill {0} and {1}; {2} has no argument and stays literal, and the &a code
        // passes through unconverted.
        assertEquals("&aSteve isn't here {2}", catalog.format(MessageKey.CLAIM_EXPIRY_OWNER_STATUS, "Steve", "here"));
        assertTrue(Files.readString(file).contains(MessageKey.CLAIM_EXPIRY_NO_CLAIM.key() + ":"));
        // Read back after the rewrite, the owner's text is still there.
        assertEquals("&aSteve isn't here {2}",
                new MessageCatalog(folder).format(MessageKey.CLAIM_EXPIRY_OWNER_STATUS, "Steve", "here"));
    }
}
