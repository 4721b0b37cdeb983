/*
 * Sets the full time of every world the Mapper tracks to the tick value that TimeConfig derives
 * from the system clock. Each run reads the world list afresh, so worlds loaded later are
 * included.
 */
package eu.m724.realweather.time;

import eu.m724.realweather.DebugLogger;
import eu.m724.realweather.GlobalConstants;
import eu.m724.realweather.mapper.Mapper;

import org.bukkit.scheduler.BukkitRunnable;

public class SyncTimeUpdateTask extends BukkitRunnable {

    private TimeConfig timeConfig;
    private Mapper mapper;

    SyncTimeUpdateTask(TimeConfig timeConfig) {
        this.timeConfig = timeConfig;
        this.mapper = GlobalConstants.getMapper();
    }

    public void run() {
        long ticks = timeConfig.calculateWorldTimeTicks();
        DebugLogger.info("Updating time: %d", 2, ticks);
        mapper.getWorlds().forEach(w -> {
            w.setFullTime(ticks);
        });
    }

}
