package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Brigadier's CommandDispatcher: holds the command tree and parses and runs command
 * lines against it. Words are separated by single spaces; at each word a usable literal of that
 * name wins, otherwise the usable arguments are tried in the order they were added.
 *
 * @param <S> the command source
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the command; one of the same name gets merged with it. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the line and runs the command it ends at. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') {
                    throw error("Expected whitespace to end one argument, but found trailing data", reader);
                }
                reader.skip();
            }
            node = next(node, reader, source, arguments);
        }
        if (node.getCommand() == null) {
            throw error("Unknown or incomplete command, see below for error", reader);
        }
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    private CommandNode<S> next(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        String word = reader.getRemaining().split(" ", 2)[0];
        CommandNode<S> literal = node.getChild(word);
        if (literal instanceof LiteralCommandNode && literal.canUse(source)) {
            literal.parse(reader, arguments);
            return literal;
        }
        int start = reader.getCursor();
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode || !child.canUse(source)) {
                continue;
            }
            try {
                child.parse(reader, arguments);
                if (!reader.canRead() || reader.peek() == ' ') {
                    return child;
                }
                reader.setCursor(start);
            } catch (CommandSyntaxException wrong) {
                reader.setCursor(start);
                failure = failure == null ? wrong : failure;
            }
        }
        if (failure != null) {
            throw failure;
        }
        throw error(node == root ? "Unknown or incomplete command, see below for error"
                : "Incorrect argument for command", reader);
    }

    private static CommandSyntaxException error(String message, StringReader reader) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(reader);
    }
}
