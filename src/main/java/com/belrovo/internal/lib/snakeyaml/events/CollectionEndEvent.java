package com.belrovo.internal.lib.snakeyaml.events;

import com.belrovo.internal.lib.snakeyaml.error.Mark;

/**
 * Common base for events that close a collection; it adds nothing beyond the start and end marks.
 */
public abstract class CollectionEndEvent extends Event {

    /**
     * Create CollectionEndEvent
     *
     * @param startMark - the start position of the event
     * @param endMark - the end position of the event
     */
    public CollectionEndEvent(Mark startMark, Mark endMark) {
        super(startMark, endMark);
    }
}
