/*
 * Tests the OpenWeatherMap provider: turning a current-weather JSON, mostly its condition code,
 * into a Weather; asking for a point under a comma-decimal locale; the delay estimate; and the
 * errors from the stub service.
 */
package eu.m724.wtapi.provider.impl.openweathermap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import eu.m724.wtapi.object.Coordinates;
import eu.m724.wtapi.object.Severity;
import eu.m724.wtapi.object.Weather;
import eu.m724.wtapi.provider.exception.ProviderException;
import eu.m724.wtapi.provider.exception.ServerProviderException;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.CompletionException;

import org.junit.jupiter.api.Test;

import stub.StubServices;

class OpenWeatherMapTest {

    /**
     * A fixed response where only the condition id varies, so the coordinates, humidity and wind
     * checks below hold for any code.
     */
    private static Weather convert(int code) {
        JsonObject json = JsonParser.parseString("""
                {"weather": [{"id": %d, "description": "d"}], "coord": {"lat": 50.5, "lon": 15.25},
                 "main": {"temp": 280, "feels_like": 278, "humidity": 85}, "wind": {"speed": 3, "gust": 5},
                 "clouds": {"all": 40}, "sys": {"sunrise": 1, "sunset": 2}, "name": "X"}
                """.formatted(code)).getAsJsonObject();
        return OWMResponseConverter.convert(json);
    }

    @Test
    void conditionCodesGiveSeverities() {
        // 201 sets both a moderate thunderstorm and moderate rain. 211 is thunder without rain,
        // and 232 gives heavy drizzle.
        Weather thunderstormWithRain = convert(201);
        assertEquals(Severity.MODERATE, thunderstormWithRain.thunderstormSeverity);
        assertEquals(Severity.MODERATE, thunderstormWithRain.rainSeverity);
        assertTrue(convert(211).isThundering());
        assertFalse(convert(211).isRaining());
        assertEquals(Severity.HEAVY, convert(232).drizzleSeverity);
        // 313 gives moderate rain marked as a shower; 503 is heavy rain and 611 moderate sleet.
        Weather showerRainAndDrizzle = convert(313);
        assertEquals(Severity.MODERATE, showerRainAndDrizzle.rainSeverity);
        assertTrue(showerRainAndDrizzle.shower);
        assertEquals(Severity.HEAVY, convert(503).rainSeverity);
        assertEquals(Severity.MODERATE, convert(611).sleetSeverity);
        // 615 sets light snow and light rain together.
        assertEquals(Severity.LIGHT, convert(615).snowSeverity);
        assertEquals(Severity.LIGHT, convert(615).rainSeverity);
        Weather clear = convert(800);
        assertFalse(clear.isRaining() || clear.isThundering() || clear.isSnowing());
        // A clear sky leaves drizzle at null rather than at some lowest severity.
        assertNull(clear.drizzleSeverity);

        assertEquals(50.5, clear.coordinates.latitude);
        assertEquals(15.25, clear.coordinates.longitude);
        // A humidity of 85 percent becomes the fraction 0.85.
        assertEquals(0.85f, clear.humidity);
        assertEquals(3, clear.windSpeed);
        assertEquals(5, clear.windGust);
    }

    @Test
    void aCommaLocaleStillAsksForThePoint() throws Exception {
        StubServices.start(new File("stubs"));
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, so this checks the request still sends
        // 51.5 in a form that leads the stub to London.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("London", new OpenWeatherMapProvider(StubServices.API_KEY).getWeather(new Coordinates(51.5, -0.1)).join().city);
        } finally {
            // The default locale is JVM-wide, so it is put back even when the assertion fails.
            Locale.setDefault(locale);
        }
    }

    /**
     * Half of 1370 is 685 requests an hour; 3,600,000 / 685 = 5255.47 ms, and the expected 5256
     * shows the fraction is rounded up.
     */
    @Test
    void halfTheHourlyQuotaSetsTheDelay() {
        // 3,600,000 ms / (1370 / 2) requests
        assertEquals(5256, new OpenWeatherMapProvider(StubServices.API_KEY).estimateDelay());
    }

    @Test
    void anErrorStatusIsAServerProviderException() throws Exception {
        StubServices stub = StubServices.start(new File("stubs"));
        // No places known: the stub answers 404
        stub.folder = Files.createTempDirectory("stub").toFile();
        try {
            // join wraps failures in a CompletionException. The next check shows the exception
            // thrown is itself a ServerProviderException, so that type is a CompletionException
            // carrying the status text.
            CompletionException e = assertThrows(CompletionException.class,
                    () -> new OpenWeatherMapProvider(StubServices.API_KEY).getWeather(new Coordinates(1, 2)).join());
            assertInstanceOf(ServerProviderException.class, e);
            assertEquals("status code 404", e.getMessage());

            // A place line the service cannot read: it drops the connection
            Files.writeString(new File(stub.folder, "places.txt").toPath(), "Nowhere | north | west");
            // Here init itself throws the ProviderException once the stub drops the connection.
            assertThrows(ProviderException.class, () -> new OpenWeatherMapProvider(StubServices.API_KEY).init());
        } finally {
            // Restored in finally because the running stub is shared with other tests.
            stub.folder = new File("stubs");
        }
    }
}
