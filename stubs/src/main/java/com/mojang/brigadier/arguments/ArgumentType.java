package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Stand-in for Brigadier's ArgumentType: reads one argument's value from the command line.
 *
 * @param <T> the value type
 */
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
