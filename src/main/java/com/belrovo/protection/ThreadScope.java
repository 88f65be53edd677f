package com.belrovo.protection;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A value that holds on one thread for the length of a call, such as what is changing the world.
 * Per thread, so world generation on worker threads never sees the server thread's value.
 *
 * @param <T> the value
 */
public final class ThreadScope<T>
{
    private final ThreadLocal<T> current = new ThreadLocal<>();

    /** Runs the body with the value current, then restores the outer one. */
    public <R> R during(@NotNull T value, @NotNull Supplier<R> body)
    {
        T outer = current.get();
        current.set(value);
        try
        {
            return body.get();
        }
        finally
        {
            if (outer == null)
            {
                current.remove();
            }
            else
            {
                current.set(outer);
            }
        }
    }

    /** The innermost value of this thread, or null outside any. */
    public @Nullable T current()
    {
        return current.get();
    }
}
