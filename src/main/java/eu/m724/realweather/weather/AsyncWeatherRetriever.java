/*
 * Fetches weather from a WeatherProvider on an asynchronous scheduler thread and publishes each
 * result as an AsyncWeatherUpdateEvent. In dynamic mode it requests one bulk batch for every
 * eligible online player and stores each result in the shared PlayerWeatherDirectory. Otherwise it
 * fetches a single reading for the mapper's central point, with no player attached. After each
 * pass run schedules the next one, with a longer delay after success than after a failed request.
 * As a listener it also fetches weather for a player as soon as they join, so they need not wait
 * for the next pass.
 */
package eu.m724.realweather.weather;

import eu.m724.realweather.DebugLogger;
import eu.m724.realweather.GlobalConstants;
import eu.m724.realweather.mapper.Mapper;
import eu.m724.realweather.weather.event.AsyncWeatherUpdateEvent;
import eu.m724.wtapi.object.Coordinates;
import eu.m724.wtapi.object.Weather;
import eu.m724.wtapi.provider.WeatherProvider;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.stream.Collectors;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

    public class AsyncWeatherRetriever extends BukkitRunnable implements Listener {
        private WeatherProvider weatherProvider;
        
        /**
         * These fields are read once, when the retriever is constructed, so GlobalConstants must
         * already hold the config, mapper, plugin and directory by then.
         */
        private boolean dynamic = GlobalConstants.getWeatherConfig().dynamic;
        private Mapper mapper = GlobalConstants.getMapper();
        private Plugin plugin = GlobalConstants.getPlugin();
        private Server server = plugin.getServer();
        private PlayerWeatherDirectory playerWeatherDirectory = GlobalConstants.getPlayerWeatherDirectory();

        public AsyncWeatherRetriever(WeatherProvider weatherProvider) {
            this.weatherProvider = weatherProvider;
        }

        public void run() {
            DebugLogger.info("Weather retrieval", 3);

            // Delays are counted in server ticks, and 6000 ticks at 20 ticks per second is the
            // five minutes.
            long delay = 60 * 100L; // 5 minutes default

            // Don't retrieve weather if nobody is online, but still schedule the next pass
            if (dynamic && server.getOnlinePlayers().size() > 0) {

                // Select players with permission and on mapped world
                List<Player> players = server.getOnlinePlayers().stream()
                    .filter(player -> player.hasPermission("realweather.dynamic"))
                    .filter(player -> mapper.getWorlds().contains(player.getWorld()))
                    .collect(Collectors.toUnmodifiableList());
                
                // Fetch weather for these coordinates
                Coordinates[] coordinates = players.stream()
                    .map(player -> mapper.locationToCoordinates(player.getLocation()))
                    .toArray(Coordinates[]::new);
                
                // The players list and the coordinates array share one order, and the results are
                // matched back to players by index below, so the provider must return weathers in
                // request order.
                CompletableFuture<Weather[]> weathersFuture = weatherProvider.getWeatherBulk(coordinates);

                // Delay
                float hourly = (float)weatherProvider.getQuotaHourly() / ((weatherProvider.getBulkLimit() * players.size()));
                // 72000 ticks is one hour, so this spreads the hourly quota over requests. With a
                // quota of 1000, a bulk limit of 10 and 5 players, hourly is 1000 / 50 = 20 and
                // minTickDelay is 72000 / 20 = 3600, which the max below raises to the 6000-tick
                // floor. With no eligible players the float division gives infinity and
                // minTickDelay is 0.
                int minTickDelay = (int)(72000f / hourly);
                delay = Math.max(60 * 100, minTickDelay);

                try {
                    // Try to retrieve the weather data and waits if it's not ready yet
                    Weather[] weathers = weathersFuture.join();

                    // For each requested player, save retrieved weather data to directory and call event
                    for (int i = 0; i < weathers.length; i++) {
                        Player player = players.get(i);
                        Weather weather = weathers[i];

                        playerWeatherDirectory.weathers.put(player, weather);

                        AsyncWeatherUpdateEvent event = new AsyncWeatherUpdateEvent(player, weather);
                        // The event is asynchronous, which is why it can be fired here from the
                        // scheduler thread.
                        server.getPluginManager().callEvent(event);
                    }
                } catch (CompletionException e) {
                    // This means there was another exception that completed the future with this exception type
                    // This is likely caused by a resolvable exception, such as quota exceeded, auth...
                    DebugLogger.info("failed to retrieve weather data", 1);
                    if (DebugLogger.getDebugLevel() > 0) e.printStackTrace();

                    // A failure retries after 200 ticks, ten seconds, instead of using the
                    // quota-based delay.
                    delay = 20 * 10L;
                }
            } else if (!dynamic) {
                // Get the weather for the central mapper point
                Coordinates point = mapper.getPoint();
                CompletableFuture<Weather> weatherFuture = weatherProvider.getWeather(point);

                try {
                    // Wait for result and call event
                    Weather weather = weatherFuture.join();
                    // A null player marks this reading as the global weather for the mapper point
                    // rather than one player's.
                    AsyncWeatherUpdateEvent event = new AsyncWeatherUpdateEvent(null, weather);
                    server.getPluginManager().callEvent(event);
                } catch (CompletionException e) {
                    // This means there was another exception that completed the future with this exception type
                    // This is likely caused by a resolvable exception, such as quota exceeded, auth...
                    DebugLogger.info("failed to retrieve weather data", 1);
                    if (DebugLogger.getDebugLevel() > 0) e.printStackTrace();

                    delay = 20 * 10L;
                }
                
            }

            DebugLogger.info("Scheduling restart with delay %d", 3, delay);
            // A runnable is scheduled only once, so the next pass is a new one
            new AsyncWeatherRetriever(weatherProvider).runTaskLaterAsynchronously(plugin, delay);
        }

        /**
         * Each time a player joins, save their weather to the directory and call an event.
         */
        @EventHandler
        public void onPlayerJoin(PlayerJoinEvent event) {
            Player player = event.getPlayer();
            Coordinates coordinates = mapper.locationToCoordinates(player.getLocation());
            // The handler runs when the join event fires, and the request is not joined here, so
            // the handler does not wait on it.
            CompletableFuture<Weather> weatherFuture = weatherProvider.getWeather(coordinates);

            DebugLogger.info("A player joined so I requested weather", 3);

            // The callback stores the weather and fires the event only once the request succeeds;
            // a failed future skips it.
            weatherFuture.thenAccept(weather -> {
                playerWeatherDirectory.weathers.put(player, weather);

                AsyncWeatherUpdateEvent weatherEvent = new AsyncWeatherUpdateEvent(player, weather);
                server.getPluginManager().callEvent(weatherEvent);
            });
        }
    }
