package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Stand-in for Fabric API's EventFactory: makes events whose invoker gets the listeners as an array.
 * It keeps the events it made, so that a stand-in host can start a game again in the same process.
 */
public final class EventFactory {
    private static final List<Event<?>> CREATED = new CopyOnWriteArrayList<>();

    private EventFactory() {
    }

    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        Event<T> event = new Event<>(type, invokerFactory) {
        };
        CREATED.add(event);
        return event;
    }

    /** Drops the listeners of every event made so far: the stand-in host's fresh start. */
    public static void clearAll() {
        CREATED.forEach(Event::clear);
    }
}
