package com.belrovo.internal.lib.snakeyaml.scanner;

import com.belrovo.internal.lib.snakeyaml.tokens.Token;

public interface Scanner {
    /**
     * Check whether the next token is one of the given types.
     */
    public boolean checkToken(Token.ID... choices);

    /**
     * Check whether the next token is one of the given types
     */
    public default boolean checkToken(Token.ID choice) {
        // Wraps the single id in an array so the varargs overload holds the only matching logic.
        return checkToken(new Token.ID[]{choice});
    }

    /**
     * Return the next token, but do not delete it from the stream.
     */
    public Token peekToken();

    /**
     * Return the next token, removing it from the stream.
     */
    public Token getToken();

    public void resetDocumentIndex();
}
