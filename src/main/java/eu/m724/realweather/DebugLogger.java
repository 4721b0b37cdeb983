package eu.m724.realweather;

/**
 * Logs through the plug-in's logger the lines whose level is at most the configured debug level,
 * so level 0 always shows.
 */
public class DebugLogger {

    static int debugLevel;

    public static int getDebugLevel() {
        return debugLevel;
    }

    public static void info(String format, int level, Object... args) {
        if (level <= debugLevel) {
            GlobalConstants.getPlugin().getLogger().info(String.format(format, args));
        }
    }

}
