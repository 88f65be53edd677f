package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

/**
 * Stand-in for Minecraft's BlockableEventLoop: the thread that owns the game, with the tasks queued
 * for it; {@link #runTasks()} runs them.
 */
public abstract class class_1255 implements Executor {
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Thread thread = Thread.currentThread();

    /** ≈isSameThread: whether the caller runs on the loop's thread. */
    public boolean method_18854() {
        return Thread.currentThread() == thread;
    }

    /** Queues the task for the loop's thread. */
    @Override
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** Runs the queued tasks, those queued meanwhile included. */
    protected void runTasks() {
        for (Runnable task; (task = poll()) != null; ) {
            task.run();
        }
    }

    private Runnable poll() {
        synchronized (tasks) {
            return tasks.poll();
        }
    }
}
