package com.belrovo.internal.lib.snakeyaml.parser;

import com.belrovo.internal.lib.snakeyaml.events.Event;

/**
 * checkEvent and peekEvent leave the next event in place; only getEvent consumes it and advances
 * the stream.
 */
public interface Parser {

    /**
     * Check if the next event is one of the given type.
     *
     * @return true if the next event can be assigned to a variable of the given
     *         type. If no other event is available, return false.
     */
    public boolean checkEvent(Event.ID choice);

    /**
     * Return the next event, but do not delete it from the stream.
     *
     * @return The event that will be returned on the next call to getEvent()
     */
    public Event peekEvent();

    /**
     * Return the next event, and remove it from the stream.
     *
     * @return The event
     */
    public Event getEvent();
}
