package eu.m724.realweather;

import eu.m724.realweather.mapper.Mapper;
import eu.m724.realweather.mapper.MapperConfig;
import eu.m724.realweather.weather.PlayerWeatherDirectory;
import eu.m724.realweather.weather.WeatherConfig;

import org.bukkit.plugin.Plugin;

/**
 * What the plug-in sets up at start, for the parts that look it up. RealWeatherPlugin fills it
 * before it starts those parts.
 */
public class GlobalConstants {

    static Plugin plugin;
    static MapperConfig mapperConfig;
    static Mapper mapper;
    static WeatherConfig weatherConfig;
    static PlayerWeatherDirectory playerWeatherDirectory;

    public static Plugin getPlugin() {
        return plugin;
    }

    public static MapperConfig getMapperConfig() {
        return mapperConfig;
    }

    public static Mapper getMapper() {
        return mapper;
    }

    public static WeatherConfig getWeatherConfig() {
        return weatherConfig;
    }

    public static PlayerWeatherDirectory getPlayerWeatherDirectory() {
        return playerWeatherDirectory;
    }

}
