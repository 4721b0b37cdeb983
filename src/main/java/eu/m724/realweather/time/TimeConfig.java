/*
 * Holds the time settings and the arithmetic that maps the system clock and longitude to game
 * ticks, at 24000 ticks per day and 1000 per hour.
 */
package eu.m724.realweather.time;

import org.bukkit.configuration.ConfigurationSection;

public class TimeConfig {

    public boolean enabled;
    public boolean dynamic;
    public double scale;

    public static TimeConfig fromConfiguration(ConfigurationSection configuration) {
        TimeConfig timeConfig = new TimeConfig();
        timeConfig.enabled = configuration.getBoolean("enabled");
        timeConfig.dynamic = configuration.getBoolean("dynamic");
        timeConfig.scale = configuration.getDouble("scale");
        return timeConfig;
    }

    public long calculateWorldTimeSeconds() {
        // Epoch milliseconds times scale, taken as seconds of the day; with scale 1 this is the
        // UTC time of day.
        return (long) (System.currentTimeMillis() * scale / 1000) % 86400;
    }

    /**
     * now / 72 * 20 turns 86400 seconds into 24000 ticks in steps of 20. Noon, at 43200 s, gives
     * 12000 - 6000 = 6000, and midnight gives -6000, which wraps to 18000.
     */
    public long calculateWorldTimeTicks() {
        long now = calculateWorldTimeSeconds();
        // Convert to game ticks and subtract 6 hours (6000 ticks)
        return Math.floorMod(now / 72 * 20 - 6000, 24000);
    }

    public long calculateTimeOffsetSeconds(double longitude) {
        return (long) (longitude / 15 * 3600 * scale);
    }

    /**
     * 15 degrees is one hour, or 1000 ticks, so longitude 30 at scale 1 gives 2000.
     */
    public long calculateTimeOffsetTicks(double longitude) {
        return (long) (longitude / 15 * 1000 * scale);
    }

}
