/*
 * Keeps the latest weather per player; AsyncWeatherRetriever writes the package-private map, and
 * getWeather returns null for a player with no entry.
 */
package eu.m724.realweather.weather;

import eu.m724.wtapi.object.Weather;

import java.util.HashMap;

import org.bukkit.entity.Player;

public class PlayerWeatherDirectory {
    HashMap<Player, Weather> weathers = new HashMap<>();

    public PlayerWeatherDirectory() { }

    public Weather getWeather(Player player) {
        return this.weathers.get(player);
    }
}
