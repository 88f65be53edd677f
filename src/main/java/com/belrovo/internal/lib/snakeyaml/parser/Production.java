package com.belrovo.internal.lib.snakeyaml.parser;

import com.belrovo.internal.lib.snakeyaml.events.Event;

/**
 * A production (this is actually the function for the event id production)
 */
interface Production {
    /**
     * Execute the production and return the next event
     *
     * @return the implied Event
     */
    public Event produce();
}
