/*
 * Stand-in for Bukkit's BukkitRunnable: a task the server runs on its main thread or off it, after
 * a delay and every period when given, both in ticks. As in the plug-in's use, a task may schedule
 * itself again.
 */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    public void runTask(Plugin plugin) {
        plugin.getServer().schedule(plugin, this, 0, -1, true);
    }

    public void runTaskAsynchronously(Plugin plugin) {
        plugin.getServer().schedule(plugin, this, 0, -1, false);
    }

    public void runTaskLaterAsynchronously(Plugin plugin, long delay) {
        plugin.getServer().schedule(plugin, this, delay, -1, false);
    }

    public void runTaskTimer(Plugin plugin, long delay, long period) {
        plugin.getServer().schedule(plugin, this, delay, period, true);
    }

    public void runTaskTimerAsynchronously(Plugin plugin, long delay, long period) {
        plugin.getServer().schedule(plugin, this, delay, period, false);
    }
}
