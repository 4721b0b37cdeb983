/*
 * Stand-in for Bukkit's WorldEvent: an event about one world.
 */
package org.bukkit.event.world;

import org.bukkit.World;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public abstract class WorldEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    private final World world;

    public WorldEvent(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }

    /**
     * One list shared by every world event, unlike Bukkit's per-subclass lists.
     */
    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
