/*
 * Applies a batch of fetched weather to players when run. Each player gets clear or downfall
 * client-side weather, and those with the actionbar permission also see their coordinates, city
 * and description. Players and weathers are paired by index, so the array must be at least as long
 * as the list and in the same order.
 */
package eu.m724.realweather.weather;

import eu.m724.realweather.DebugLogger;
import eu.m724.wtapi.object.Weather;

import java.util.List;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.WeatherType;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class DynamicWeatherApplier extends BukkitRunnable {
    private List<Player> players;
    private Weather[] weathers;

    public DynamicWeatherApplier(List<Player> players, Weather[] weathers) {
        this.players = players;
        this.weathers = weathers;
    }

    public void run() {
        DebugLogger.info("applying weather for %d players", 2, players.size());
        // Go through players
        for (int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            Weather weather = this.weathers[i];

            // Send actionbar
            if (player.hasPermission("realweather.actionbar")) {
                // %f prints each coordinate with six decimal places.
                String text =
                        String.format(
                                "%f %f (%s) - %s",
                                weather.coordinates.latitude,
                                weather.coordinates.longitude,
                                weather.city,
                                weather.description);
                BaseComponent component = TextComponent.fromLegacy(text);
                player.spigot().sendMessage(ChatMessageType.ACTION_BAR, component);

                DebugLogger.info("%s has actionbar permission so they received status", 2, player.getName());
            }

            // Set weather
            if (weather.isRaining()) {
                player.setPlayerWeather(WeatherType.DOWNFALL);
            } else {
                player.setPlayerWeather(WeatherType.CLEAR);
            }
        }
    }
}
