/*
 * Holds the weather settings read from one configuration section, with a static factory that
 * copies the four keys.
 */
package eu.m724.realweather.weather;

import org.bukkit.configuration.ConfigurationSection;

public class WeatherConfig {
    public boolean enabled;
    public String provider;
    public String apiKey;
    public boolean dynamic;

    /**
     * Missing keys fall back to the Bukkit defaults: false for the booleans and null for the
     * strings.
     */
    public static WeatherConfig fromConfiguration(ConfigurationSection configuration) {
        WeatherConfig weatherConfig = new WeatherConfig();

        weatherConfig.enabled = configuration.getBoolean("enabled");
        weatherConfig.provider = configuration.getString("provider");
        weatherConfig.apiKey = configuration.getString("apiKey");
        weatherConfig.dynamic = configuration.getBoolean("dynamic");

        return weatherConfig;
    }
}
