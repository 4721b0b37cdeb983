/*
 * Holds thunder settings read from a configuration section: whether the feature runs, the provider
 * name that ThunderMaster matches, and the period in ticks that it passes as the ThunderTask timer
 * interval.
 */
package eu.m724.realweather.thunder;

import org.bukkit.configuration.ConfigurationSection;

public class ThunderConfig {

    public boolean enabled;
    public String provider;
    public int refresh;

    public static ThunderConfig fromConfiguration(ConfigurationSection configuration) {
        ThunderConfig thunderConfig = new ThunderConfig();
        thunderConfig.enabled = configuration.getBoolean("enabled");
        thunderConfig.provider = configuration.getString("provider");
        thunderConfig.refresh = configuration.getInt("refresh");
        return thunderConfig;
    }

}
