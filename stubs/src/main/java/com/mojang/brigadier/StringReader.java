package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/**
 * Stand-in for Brigadier's StringReader: a cursor over a command line that reads its words,
 * numbers and quoted strings.
 */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    /** Reads the characters allowed in an unquoted string: letters, digits and {@code _-.+}. */
    public String readUnquotedString() {
        int start = cursor;
        // Character.isLetterOrDigit also accepts non-ASCII letters and digits, so a word such as
        // "café" is read whole here, whereas Brigadier stops at any character outside 0-9, A-Z,
        // a-z and _-.+.
        while (canRead() && (Character.isLetterOrDigit(peek()) || "_-.+".indexOf(peek()) >= 0)) {
            skip();
        }
        return string.substring(start, cursor);
    }

    /** Reads a string in double or single quotes, with backslash escapes, or else an unquoted one. */
    public String readString() throws CommandSyntaxException {
        if (!canRead() || (peek() != '"' && peek() != '\'')) {
            return readUnquotedString();
        }
        char quote = peek();
        skip();
        StringBuilder result = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = peek();
            skip();
            if (escaped) {
                if (c != quote && c != '\\') {
                    setCursor(cursor - 1);
                    throw error("Invalid escape sequence '" + c + "' in quoted string");
                }
                result.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == quote) {
                return result.toString();
            } else {
                result.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    /** Reads an integer. */
    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '-' || peek() == '.')) {
            skip();
        }
        String number = string.substring(start, cursor);
        if (number.isEmpty()) {
            throw error("Expected integer");
        }
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException notInt) {
            cursor = start;
            throw error("Invalid integer '" + number + "'");
        }
    }

    private CommandSyntaxException error(String message) {
        // Each error gets a new exception type carrying its text, whereas Brigadier throws its
        // shared built-in types.
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(this);
    }
}
