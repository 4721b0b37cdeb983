/*
 * A Bukkit event carrying a weather reading and the player it belongs to, or null for the global
 * reading.
 */
package eu.m724.realweather.weather.event;

import eu.m724.wtapi.object.Weather;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class AsyncWeatherUpdateEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final Weather weather;

    public AsyncWeatherUpdateEvent(Player player, Weather weather) {
        // true marks the event as asynchronous, so Bukkit requires it to be fired off the main
        // thread.
        super(true);

        this.player = player;
        this.weather = weather;
    }

    public Player getPlayer() {
        return this.player;
    }

    public Weather getWeather() {
        return this.weather;
    }

    /**
     * Bukkit looks up this static method when it registers listeners for the event.
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
