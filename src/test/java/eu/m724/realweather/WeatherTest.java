/*
 * Tests weather against the stub weather service. Global mode takes one reading at the mapper
 * point and sets storm and thunder in tracked worlds. Dynamic mode looks up each permitted
 * player's location and sets it as that player's weather. A wrong API key disables the plug-in.
 */
package eu.m724.realweather;

import static eu.m724.realweather.TestServer.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.m724.realweather.weather.AsyncWeatherRetriever;
import eu.m724.realweather.weather.PlayerWeatherDirectory;
import eu.m724.wtapi.provider.impl.openweathermap.OpenWeatherMapProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.WeatherType;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import stub.StubServices;

class WeatherTest {

    @Test
    void theGlobalReadingReachesTrackedWorlds() throws Exception {
        // London rains, Singapore has a thunderstorm with rain, Cape Town is clear (stubs/places.txt)
        Object[][] places = { { 51.5, -0.1, true, false }, { 1.3, 103.8, true, true }, { -33.9, 18.4, false, false } };
        for (Object[] place : places) {
            // A fresh server for each place, with the mapper point moved there.
            try (TestServer t = new TestServer("weather.enabled", true, "weather.apiKey", StubServices.API_KEY,
                    "mapper.point.latitude", place[0], "mapper.point.longitude", place[1])) {
                World world = t.world();
                // Waits until thundering has been set, which shows the first reading reached the
                // world.
                await(() -> world.thundering != null);
                // The world's own weather cycle is off, so only the readings change its weather.
                assertEquals(false, world.gameRules.get("doWeatherCycle"));
                assertEquals(place[2], world.storm);
                assertEquals(place[3], world.thundering);
            }
        }
    }

    @Test
    void dynamicWeatherFollowsEachPermittedPlayer() throws Exception {
        // Debug 3 lets through the scheduling line waited for below.
        try (TestServer t = new TestServer("weather.enabled", true, "weather.apiKey", StubServices.API_KEY, "weather.dynamic", true, "debug", 3)) {
            // Nobody is online at the first pass, and it still schedules the next
            await(() -> t.logged("Scheduling restart with delay 6000"));

            // z -5150 and x -13 map to 51.5, -0.13 (London); Bob's z 3392 and x 1842 map to
            // -33.92, 18.42 (Cape Town).
            t.server.console("join Alice -13 -5150 realweather.dynamic realweather.actionbar");
            t.server.console("join Bob 1842 3392 realweather.dynamic");
            t.server.console("join Carol -13 -5150");
            Player alice = t.server.getPlayer("Alice"), bob = t.server.getPlayer("Bob"), carol = t.server.getPlayer("Carol");
            await(() -> alice.playerWeather != null && bob.playerWeather != null);
            assertEquals(WeatherType.DOWNFALL, alice.playerWeather);
            // Only Alice has realweather.actionbar. Her bar shows latitude and longitude to six
            // decimals, then the city and the description.
            assertEquals(List.of("51.500000 -0.130000 (London) - moderate rain"), alice.actionBars);
            assertEquals(WeatherType.CLEAR, bob.playerWeather);
            assertTrue(bob.actionBars.isEmpty());
            // The directory keeps the last reading for each player, Carol included, although she
            // lacks the dynamic permission.
            PlayerWeatherDirectory directory = GlobalConstants.getPlayerWeatherDirectory();
            assertEquals("Cape Town", directory.getWeather(bob).city);

            // A pass while London clears up takes only the permitted players
            File folder = Files.createTempDirectory("stub").toFile();
            // A one-place list: London with code 800, "clear sky". With one place the stub answers
            // London even at Bob's point.
            Files.writeString(new File(folder, "places.txt").toPath(), "London | 51.5 | -0.1 | 800 | clear sky | 284 | 80 | 3 | 0");
            StubServices.running().folder = folder;
            try {
                // Each pass schedules the next
                AsyncWeatherRetriever retriever = new AsyncWeatherRetriever(new OpenWeatherMapProvider(StubServices.API_KEY));
                retriever.run();
                retriever.run();
            } finally {
                StubServices.running().folder = new File("stubs");
            }
            assertEquals("clear sky", directory.getWeather(alice).description);
            assertEquals("London", directory.getWeather(bob).city);
            // Applying the new weather to the player happens on the server later, so it is polled.
            await(() -> alice.playerWeather == WeatherType.CLEAR);
            // Carol keeps the earlier London reading because the passes skip her, and her player
            // weather is never set.
            assertEquals("London", directory.getWeather(carol).city);
            assertEquals("moderate rain", directory.getWeather(carol).description);
            assertNull(carol.playerWeather);
        }
    }

    @Test
    void aWrongApiKeyDisables() throws Exception {
        try (TestServer t = new TestServer("weather.enabled", true, "weather.apiKey", "wrong")) {
            assertFalse(t.plugin.isEnabled());
            // The stub's rejection of the key is logged, and the plug-in ends disabled.
            assertTrue(t.logged("invalid api key"));
        }
    }
}
