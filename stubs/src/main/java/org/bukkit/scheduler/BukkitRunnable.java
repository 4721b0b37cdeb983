/*
 * Stand-in for Bukkit's BukkitRunnable: a task the server runs on its main thread or off it, after
 * a delay and every period when given, both in ticks. As on Bukkit, one runnable is scheduled once:
 * a second schedule throws IllegalStateException.
 */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private boolean scheduled;

    private void schedule(Plugin plugin, long delay, long period, boolean sync) {
        if (scheduled) throw new IllegalStateException("Already scheduled");
        scheduled = true;
        plugin.getServer().schedule(plugin, this, delay, period, sync);
    }

    public void runTask(Plugin plugin) {
        schedule(plugin, 0, -1, true);
    }

    public void runTaskAsynchronously(Plugin plugin) {
        schedule(plugin, 0, -1, false);
    }

    public void runTaskLaterAsynchronously(Plugin plugin, long delay) {
        schedule(plugin, delay, -1, false);
    }

    public void runTaskTimer(Plugin plugin, long delay, long period) {
        schedule(plugin, delay, period, true);
    }

    public void runTaskTimerAsynchronously(Plugin plugin, long delay, long period) {
        schedule(plugin, delay, period, false);
    }
}
