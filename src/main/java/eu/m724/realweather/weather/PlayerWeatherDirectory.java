/*
 * Keeps the latest weather per player; AsyncWeatherRetriever writes the package-private map, and
 * getWeather returns null for a player with no entry.
 */
package eu.m724.realweather.weather;

import eu.m724.wtapi.object.Weather;

import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class PlayerWeatherDirectory {
    ConcurrentHashMap<Player, Weather> weathers = new ConcurrentHashMap<>();

    public PlayerWeatherDirectory() { }

    public Weather getWeather(Player player) {
        return this.weathers.get(player);
    }
}
