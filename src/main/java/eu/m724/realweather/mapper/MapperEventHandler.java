/*
 * Passes Bukkit world load and unload events to the Mapper it was built with, which decides
 * whether the world is tracked and runs its registered consumers; Mapper.registerEvents registers
 * one instance.
 */
package eu.m724.realweather.mapper;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.event.world.WorldUnloadEvent;

public class MapperEventHandler implements Listener {

    private Mapper mapper;

    public MapperEventHandler(Mapper mapper) {
        this.mapper = mapper;
    }

    @EventHandler
    public void onWorldLoad(WorldLoadEvent e) {
        this.mapper.loadWorld(e.getWorld());
    }

    @EventHandler
    public void onWorldUnload(WorldUnloadEvent e) {
        this.mapper.unloadWorld(e.getWorld());
    }

}
