/*
 * Starts the weather feature when it is enabled. It builds the configured provider, initializes
 * it, launches the asynchronous retriever loop and registers the retriever for join events. It
 * also turns off the natural weather cycle on mapped worlds while they are loaded.
 */
package eu.m724.realweather.weather;

import eu.m724.realweather.DebugLogger;
import eu.m724.realweather.GlobalConstants;
import eu.m724.realweather.mapper.Mapper;
import eu.m724.realweather.object.UserException;
import eu.m724.wtapi.provider.WeatherProvider;
import eu.m724.wtapi.provider.exception.ProviderException;
import eu.m724.wtapi.provider.impl.openweathermap.OpenWeatherMapProvider;

import org.bukkit.GameRule;
import org.bukkit.plugin.Plugin;

public class WeatherMaster {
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

        // With the cycle off, a mapped world's weather no longer changes by itself, and the unload
        // consumer turns the cycle back on.
        mapper.registerWorldLoadConsumer(world -> world.setGameRule(GameRule.DO_WEATHER_CYCLE, false));
        mapper.registerWorldUnloadConsumer(world -> world.setGameRule(GameRule.DO_WEATHER_CYCLE, true));

        DebugLogger.info("weather loaded", 1);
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
