/*
 * Starts the weather feature when it is enabled. It builds the configured provider, initializes
 * it, launches the asynchronous retriever loop and registers the retriever for join events. It
 * also turns off the natural weather cycle on mapped worlds while they are loaded, and applies each
 * reading the retriever publishes, on the main thread.
 */
package eu.m724.realweather.weather;

import eu.m724.realweather.DebugLogger;
import eu.m724.realweather.GlobalConstants;
import eu.m724.realweather.mapper.Mapper;
import eu.m724.realweather.object.UserException;
import eu.m724.realweather.weather.event.AsyncWeatherUpdateEvent;
import eu.m724.wtapi.object.Weather;
import eu.m724.wtapi.provider.WeatherProvider;
import eu.m724.wtapi.provider.exception.ProviderException;
import eu.m724.wtapi.provider.impl.openweathermap.OpenWeatherMapProvider;

import java.util.List;

import org.bukkit.GameRule;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class WeatherMaster implements Listener {
    private WeatherConfig config;
    private WeatherProvider provider;

    private Mapper mapper = GlobalConstants.getMapper();
    private Plugin plugin = GlobalConstants.getPlugin();

    public WeatherMaster(WeatherConfig config) {
        this.config = config;
    }

    public void init() throws UserException, ProviderException {
        if (!config.enabled) return;
        
        // Only the name openweathermap yields a provider, and any other name ends init with a
        // UserException. A null name makes the switch throw NullPointerException.
        this.provider = createProvider();

        if (this.provider == null) throw new UserException("Invalid provider: " + config.provider);

        // init runs before the retriever is scheduled, so the first fetch happens on a provider
        // that is already initialized.
        provider.init();

        AsyncWeatherRetriever retriever = new AsyncWeatherRetriever(provider);
        retriever.runTaskAsynchronously(plugin);
        plugin.getServer().getPluginManager().registerEvents(retriever, plugin);
        plugin.getServer().getPluginManager().registerEvents(this, plugin);

        // With the cycle off, a mapped world's weather no longer changes by itself, and the unload
        // consumer turns the cycle back on.
        mapper.registerWorldLoadConsumer(world -> world.setGameRule(GameRule.DO_WEATHER_CYCLE, false));
        mapper.registerWorldUnloadConsumer(world -> world.setGameRule(GameRule.DO_WEATHER_CYCLE, true));

        DebugLogger.info("weather loaded", 1);
    }

    /**
     * A player's reading, in dynamic mode, goes to that player; the global reading (no player) to
     * every mapped world.
     */
    @EventHandler
    public void onWeatherUpdate(AsyncWeatherUpdateEvent event) {
        Weather weather = event.getWeather();
        Player player = event.getPlayer();
        if (player != null) {
            // The same players as the retriever's pass: with the permission, in a mapped world
            if (config.dynamic && player.hasPermission("realweather.dynamic") && mapper.getWorlds().contains(player.getWorld())) {
                new DynamicWeatherApplier(List.of(player), new Weather[] { weather }).runTask(plugin);
            }
            return;
        }
        new BukkitRunnable() {
            public void run() {
                mapper.getWorlds().forEach(world -> {
                    world.setStorm(weather.isRaining());
                    world.setThundering(weather.isThundering());
                });
            }
        }.runTask(plugin);
    }

    private WeatherProvider createProvider() {
        switch (config.provider) {
            case "openweathermap":
                return new OpenWeatherMapProvider(config.apiKey);
            default:
                return null;
        }
    }
}
