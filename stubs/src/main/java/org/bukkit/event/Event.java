/*
 * Stand-in for Bukkit's Event: what PluginManager.callEvent hands to the @EventHandler methods that
 * take it.
 */
package org.bukkit.event;

public abstract class Event {
    public Event() {
    }

    public Event(boolean isAsync) {
    }

    public abstract HandlerList getHandlers();
}
