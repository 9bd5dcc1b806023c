// Stand-in for the Paper server API (org.bukkit.scheduler.BukkitRunnable).
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A task the plug-in hands to the server's background thread.
 */
public abstract class BukkitRunnable implements Runnable {
    public void runTaskAsynchronously(JavaPlugin plugin) {
        // The plug-in is ignored; Bukkit cancels its tasks on disable.
        Bukkit.getScheduler().runAsync(this, 0, 0);
    }

    public void runTaskTimerAsynchronously(JavaPlugin plugin, long delay, long period) {
        Bukkit.getScheduler().runAsync(this, delay, period);
    }
}
