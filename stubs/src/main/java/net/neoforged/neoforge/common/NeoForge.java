package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

/**
 * Stand-in for NeoForge's main class: the game event bus, a real {@code net.neoforged:bus} bus on
 * which the stand-in server posts the game's events. Not final, unlike NeoForge's: the stand-in
 * server puts a new bus here on each start, so no listener outlives the run that added it.
 */
public final class NeoForge {
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {
    }
}
