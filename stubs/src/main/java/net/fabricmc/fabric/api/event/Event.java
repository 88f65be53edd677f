package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.class_2960;

/**
 * Stand-in for Fabric API's Event: listeners in phases, called through one invoker. Phases run in
 * an order that honours every {@link #addPhaseOrdering} (a phase before the ones ordered after it),
 * otherwise in the order they were first named, the default phase first.
 *
 * @param <T> the listener type
 */
public abstract class Event<T> {
    /** The phase listeners go to when none is named. */
    public static final class_2960 DEFAULT_PHASE = class_2960.method_60655("fabric", "default");

    private final Class<? super T> type;
    private final Function<T[], T> invokerFactory;
    private final Map<class_2960, List<T>> phases = new LinkedHashMap<>();
    private final Map<class_2960, List<class_2960>> later = new LinkedHashMap<>();
    protected volatile T invoker;

    protected Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        clear();
    }

    /** Drops every listener and phase, as a new game process starts without them. */
    synchronized void clear() {
        phases.clear();
        later.clear();
        phases.put(DEFAULT_PHASE, new ArrayList<>());
        rebuild();
    }

    /** The listener that calls every registered listener. */
    public final T invoker() {
        return invoker;
    }

    public void register(T listener) {
        register(DEFAULT_PHASE, listener);
    }

    public synchronized void register(class_2960 phase, T listener) {
        phases.computeIfAbsent(phase, key -> new ArrayList<>()).add(listener);
        rebuild();
    }

    /** Makes the listeners of the first phase run before those of the second. */
    public synchronized void addPhaseOrdering(class_2960 firstPhase, class_2960 secondPhase) {
        phases.computeIfAbsent(firstPhase, key -> new ArrayList<>());
        phases.computeIfAbsent(secondPhase, key -> new ArrayList<>());
        later.computeIfAbsent(firstPhase, key -> new ArrayList<>()).add(secondPhase);
        rebuild();
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        List<T> ordered = new ArrayList<>();
        List<class_2960> done = new ArrayList<>();
        // Each round takes the first phase that no phase still to do must precede; in a cycle the
        // first phase still to do goes next.
        while (done.size() < phases.size()) {
            class_2960 next = null;
            for (class_2960 phase : phases.keySet()) {
                if (!done.contains(phase) && (next == null || !mustWait(phase, done) && mustWait(next, done))) {
                    next = phase;
                }
            }
            done.add(next);
            ordered.addAll(phases.get(next));
        }
        invoker = invokerFactory.apply(ordered.toArray((T[]) Array.newInstance(type, 0)));
    }

    private boolean mustWait(class_2960 phase, List<class_2960> done) {
        for (Map.Entry<class_2960, List<class_2960>> order : later.entrySet()) {
            if (!done.contains(order.getKey()) && !order.getKey().equals(phase) && order.getValue().contains(phase)) {
                return true;
            }
        }
        return false;
    }
}
