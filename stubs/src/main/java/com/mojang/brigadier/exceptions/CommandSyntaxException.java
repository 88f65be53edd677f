package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/**
 * Stand-in for Brigadier's CommandSyntaxException: a command line that cannot be parsed or run,
 * with the input and the position where it went wrong, when known.
 */
public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_AMOUNT = 10;

    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? message.getString()
                : message.getString() + " at position " + cursor + ": " + context;
    }

    public Message getRawMessage() {
        return message;
    }

    /** Up to ten characters of input before the error, marked {@code <--[HERE]}; null if unknown. */
    public String getContext() {
        if (input == null || cursor < 0) {
            return null;
        }
        int end = Math.min(input.length(), cursor);
        return (end > CONTEXT_AMOUNT ? "..." : "") + input.substring(Math.max(0, end - CONTEXT_AMOUNT), end)
                + "<--[HERE]";
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
