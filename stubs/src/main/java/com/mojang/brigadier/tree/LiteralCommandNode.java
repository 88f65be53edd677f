package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for Brigadier's LiteralCommandNode: a fixed word.
 *
 * @param <S> the command source
 */
public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        String rest = reader.getRemaining();
        if (!rest.startsWith(literal) || rest.length() > literal.length() && rest.charAt(literal.length()) != ' ') {
            throw new SimpleCommandExceptionType(new LiteralMessage("Expected literal " + literal))
                    .createWithContext(reader);
        }
        // Brigadier also records the matched node and its range in the context; here only the
        // cursor moves.
        reader.setCursor(reader.getCursor() + literal.length());
    }
}
