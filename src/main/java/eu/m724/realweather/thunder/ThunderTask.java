/*
 * Turns reported lightning strikes into in-game lightning. init registers a handler that queues
 * each strike stamped with now plus the provider's delay, then starts the provider. On each run
 * the task ticks the provider and drains the whole queue. For every world the Mapper tracks, it
 * strikes the mapped location when the chunk there is loaded.
 */
package eu.m724.realweather.thunder;

import eu.m724.realweather.DebugLogger;
import eu.m724.realweather.GlobalConstants;
import eu.m724.realweather.mapper.Mapper;
import eu.m724.wtapi.thunder.ThunderProvider;
import eu.m724.wtapi.thunder.impl.blitzortung.TimedStrike;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

class ThunderTask extends BukkitRunnable {

    private ThunderProvider thunderProvider;
    private Mapper mapper;

    private ArrayList<TimedStrike> strikes;

    public ThunderTask(ThunderProvider thunderProvider) {
        this.thunderProvider = thunderProvider;
        this.mapper = GlobalConstants.getMapper();

        this.strikes = new ArrayList<>();
    }

    public void init() {
        // Strikes arrive through this handler and wait in the list until the next run.
        thunderProvider.registerStrikeHandler(s -> {
            strikes.add(new TimedStrike(System.currentTimeMillis() + thunderProvider.getDelay(), s));
        });
        thunderProvider.start();
        DebugLogger.info("thunderprovider started", 3);
    }

    public void run() {
        DebugLogger.info("thundertask running", 3);
        thunderProvider.tick();

        // Takes the oldest strike first and empties the list, so each strike is handled once, even
        // if no world has its chunk loaded.
        while (strikes.size() > 0) {
            TimedStrike strike = strikes.get(0);
            strikes.remove(0);

            DebugLogger.info("strike: %f %f", 2, strike.coordinates.latitude, strike.coordinates.longitude);

            // coordinatesToLocation returns Y 0, so the height is filled in below before striking.
            mapper.getWorlds().forEach(w -> {
                Location location = mapper.coordinatesToLocation(w, strike.coordinates);
                DebugLogger.info("in %s that converts to: %d %d", 2, w.getName(), location.getBlockX(), location.getBlockZ());
                // Block to chunk coordinates, rounding down for negative values too
                if (w.isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4)) {
                    // Puts the bolt one block above the highest block in that column, so a top
                    // block at Y 70 gives Y 71.
                    location.setY(w.getHighestBlockYAt(location) + 1);
                    w.strikeLightning(location);
                    DebugLogger.info("spawnd lightning in %s on y level %d", 2, w.getName(), location.getBlockY());
                }
            });
        }
    }

}
