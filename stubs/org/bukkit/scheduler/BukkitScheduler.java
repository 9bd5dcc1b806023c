// Stand-in for the Paper server API (org.bukkit.scheduler.BukkitScheduler).
package org.bukkit.scheduler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runs tasks on the server's thread or on one background thread, a tick being 50 ms.
 */
public class BukkitScheduler {
    /**
     * One thread runs every async task in turn; Bukkit spreads them over a pool, so they can
     * overlap there.
     */
    private final ScheduledExecutorService async = Executors.newSingleThreadScheduledExecutor();
    private final Queue<Runnable> mainTasks = new ConcurrentLinkedQueue<>();

    /** The server's thread runs the task once the console line at hand is handled. */
    public void runTask(JavaPlugin plugin, Runnable task) {
        mainTasks.add(task);
    }

    public void runMainTasks() {
        for (Runnable task; (task = mainTasks.poll()) != null; ) {
            task.run();
        }
    }

    /** A period of 0 runs the task once; an error is printed and the task keeps its schedule. */
    void runAsync(Runnable task, long delayTicks, long periodTicks) {
        Runnable logged = () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        };
        if (periodTicks > 0) {
            async.scheduleAtFixedRate(logged, delayTicks * 50, periodTicks * 50, TimeUnit.MILLISECONDS);
        } else {
            async.schedule(logged, delayTicks * 50, TimeUnit.MILLISECONDS);
        }
    }

    /** Drops the timers and waits for the work already handed in. */
    public void shutdown() throws InterruptedException {
        async.shutdown();
        async.awaitTermination(1, TimeUnit.MINUTES);
    }
}
