package com.belrovo.internal.lib.snakeyaml.emitter;

import com.belrovo.internal.lib.snakeyaml.events.Event;

import java.io.IOException;

/**
 * This interface represents an input stream of <code>Event</code>s.
 */

public interface Emitable {

    /**
     * Emit an Event.
     */
    public void emit(Event event) throws IOException;

}
