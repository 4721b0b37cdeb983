/*
 * Gives each player a time of day that follows their longitude. On each run it goes through online
 * players and skips those without realweather.dynamic or outside a tracked world. For the rest, it
 * maps their position to coordinates and sets a player time offset from the world's time.
 * TimeMaster runs it off the main thread with the world task's period.
 */
package eu.m724.realweather.time;

import eu.m724.realweather.DebugLogger;
import eu.m724.realweather.GlobalConstants;
import eu.m724.realweather.mapper.Mapper;
import eu.m724.wtapi.object.Coordinates;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class AsyncPlayerTimeTask extends BukkitRunnable {

    private Server server;
    private Mapper mapper;
    private TimeConfig timeConfig;

    AsyncPlayerTimeTask(TimeConfig timeConfig) {
        this.server = GlobalConstants.getPlugin().getServer();
        this.mapper = GlobalConstants.getMapper();
        this.timeConfig = timeConfig;
    }

    public void run() {
        for (Player player : server.getOnlinePlayers()) {
            if (!player.hasPermission("realweather.dynamic") || !mapper.getWorlds().contains(player.getWorld())) {
                continue;
            }

            Coordinates coordinates = mapper.locationToCoordinates(player.getLocation());
            long offsetTicks = timeConfig.calculateTimeOffsetTicks(coordinates.longitude);
            // With relative time the offset is added to the world time, and floorMod keeps it
            // within 0 to 23999, so longitude -30 at scale 1 gives -2000, which becomes 22000.
            player.setPlayerTime(Math.floorMod(offsetTicks, 24000), true);
            DebugLogger.info("Time for %s: %d", 2, player.getName(), offsetTicks);
        }
    }

}
