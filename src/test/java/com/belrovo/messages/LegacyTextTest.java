package com.belrovo.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class LegacyTextTest {

    private static LegacySegment plain(String text, String color) {
        return new LegacySegment(text, false, false, false, false, false, color);
    }

    @Test
    void colourAndFormatCodesStyleTheTextAfterThem() {
        assertEquals(List.of(plain("Hi ", "a"), new LegacySegment("there", true, true, false, false, false, "a")),
                LegacyText.segments("&aHi &l&othere"));
        assertEquals(List.of(new LegacySegment("x", false, false, true, true, true, "b")),
                LegacyText.segments("&B&N&M&Kx"));
        // A colour drops the formats before it, and a repeated style does not split the text.
        assertEquals(List.of(plain("ab", "c")), LegacyText.segments("&l&ca&cb"));
    }

    @Test
    void resetClearsColourAndFormats() {
        assertEquals(List.of(new LegacySegment("Red", true, false, false, false, false, "c"), plain("Plain", null)),
                LegacyText.segments("&c&lRed&rPlain"));
        assertEquals(List.of(), LegacyText.segments("&a&l&r"));
    }

    @Test
    void hexColoursInBothForms() {
        assertEquals(List.of(plain("Hex", "#FF8800"), plain("hex", "#ff8800")),
                LegacyText.segments("&l&#FF8800Hex&x&f&f&8&8&0&0hex"));
    }

    @Test
    void unknownIncompleteAndTrailingCodesStayAsText() {
        assertEquals(List.of(plain("a&zb&#12G&", null)), LegacyText.segments("a&zb&#12G&"));
        // Without its six digits the x form is no colour, but the codes in it still count.
        assertEquals(List.of(plain("&x", null), plain("z", "f")), LegacyText.segments("&x&fz"));
    }
}
