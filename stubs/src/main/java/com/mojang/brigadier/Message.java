package com.mojang.brigadier;

/**
 * Stand-in for Brigadier's Message: a text that commands show.
 */
public interface Message {
    String getString();
}
