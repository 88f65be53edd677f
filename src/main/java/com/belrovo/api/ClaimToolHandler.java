package com.belrovo.api;

import org.jetbrains.annotations.NotNull;

/**
 * Extension point for custom claim tool behavior. Implementations receive the
 * wrapped {@link ClaimToolContext}.
 * <p>
 * The handler instance is responsible for returning {@code true} when it has fully
 * processed the interaction. Returning {@code false} allows other handlers (or the
 * core implementation) to continue.
 */
public interface ClaimToolHandler {

    /**
     * @return the relative priority for this handler; {@code 0} by default
     */
    default int getPriority() {
        // Handlers that do not override this all share priority 0, and this interface does not
        // decide how ties are ordered.
        return 0;
    }

    /**
     * Attempts to handle the supplied {@link ClaimToolContext}.
     *
     * @param context the wrapped context
     * @return {@code true} when the handler consumed the interaction and no further
     *         processing should occur, otherwise {@code false}
     */
    boolean handle(@NotNull ClaimToolContext context);
}
