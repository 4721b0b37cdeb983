/*
 * Sets up clock-driven time when enabled. init picks a timer period from the scale and schedules
 * the world time task, plus the per-player task if dynamic is set. It also has the Mapper turn the
 * daylight cycle off for each world it loads and back on for each world it unloads.
 */
package eu.m724.realweather.time;

import eu.m724.realweather.DebugLogger;
import eu.m724.realweather.GlobalConstants;
import eu.m724.realweather.mapper.Mapper;
import eu.m724.realweather.object.UserException;

import org.bukkit.GameRule;
import org.bukkit.plugin.Plugin;

public class TimeMaster {

    private TimeConfig timeConfig;
    private Mapper mapper;
    private Plugin plugin;

    public TimeMaster(TimeConfig timeConfig) {
        this.timeConfig = timeConfig;
        this.mapper = GlobalConstants.getMapper();
        this.plugin = GlobalConstants.getPlugin();
    }

    public void init() throws UserException {
        if (!timeConfig.enabled) {
            return;
        }

        // 72 / scale ticks, so scale 1 gives 72 and scale 0.5 gives 144.
        long period = (long) (72 / timeConfig.scale);

        // Warns when the cast dropped a fraction: scale 5 gives 14.4, cut to 14, and 5 * 14 = 70.
        if (timeConfig.scale * period != 72) {
            DebugLogger.info("Warning: RealTime scale is not optimal. Time will be out of sync.", 0);
        }

        new SyncTimeUpdateTask(timeConfig).runTaskTimer(plugin, 0, period);

        if (timeConfig.dynamic) {
            new AsyncPlayerTimeTask(timeConfig).runTaskTimerAsynchronously(plugin, 0, period);
        }

        mapper.registerWorldLoadConsumer((w) -> {
            w.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false);
        });
        mapper.registerWorldUnloadConsumer((w) -> {
            w.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, true);
        });

        DebugLogger.info("time loaded, update every %d ticks", 1, period);
    }

}
