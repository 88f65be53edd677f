package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's PistonStructureResolver: which blocks a piston would push and break.
 * The stand-in runs no pistons; the lists stay as given.
 */
public class class_2674 {
    private final class_2350 pushDirection;
    private final List<class_2338> toPush = new ArrayList<>();
    private final List<class_2338> toDestroy = new ArrayList<>();

    public class_2674(class_2350 pushDirection) {
        this.pushDirection = pushDirection;
    }

    /** ≈resolve. */
    public boolean method_11537() {
        return true;
    }

    /** ≈getPushDirection. */
    public class_2350 method_35299() {
        return pushDirection;
    }

    /** ≈getToPush. */
    public List<class_2338> method_11541() {
        return toPush;
    }

    /** ≈getToDestroy. */
    public List<class_2338> method_11536() {
        return toDestroy;
    }
}
