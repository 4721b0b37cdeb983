/*
 * Fetches current weather for a point from the OpenWeatherMap HTTP API and hands the body to
 * OWMResponseConverter. The API key is built into a URL format at construction. getWeather fills
 * in latitude and longitude, sends an async request and turns bad status codes into provider
 * exceptions inside the returned future. init makes one request for (0, 0) and blocks on it;
 * getWeatherBulk fans out one getWeather call per point.
 */
package eu.m724.wtapi.provider.impl.openweathermap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import eu.m724.wtapi.object.Coordinates;
import eu.m724.wtapi.object.Weather;
import eu.m724.wtapi.provider.WeatherProvider;
import eu.m724.wtapi.provider.exception.AuthorizationException;
import eu.m724.wtapi.provider.exception.ProviderException;
import eu.m724.wtapi.provider.exception.QuotaExceededException;
import eu.m724.wtapi.provider.exception.ServerProviderException;

import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

public class OpenWeatherMapProvider extends WeatherProvider {
    private String requestUrlFormat;
    private String apiKey;

    public OpenWeatherMapProvider(String apiKey) {
        this.apiKey = apiKey;

        // Latitude and longitude are written with %f, so 52.2297 becomes 52.229700, with six
        // decimals.
        requestUrlFormat = "https://api.openweathermap.org/data/2.5/weather?lat=%f&lon=%f&appid=" + apiKey;
    }

    public void init() throws ProviderException {
        CompletableFuture<Weather> weatherFuture = getWeather(new Coordinates(0.0, 0.0));
        try {
            // Provider errors from the thenApply stage arrive as they are, other failures (such as
            // a lost connection) wrapped in a CompletionException.
            weatherFuture.join();
        } catch(CompletionException e) {
            throw e instanceof ProviderException providerException ? providerException : new ProviderException(e.getMessage());
        }
    }

    public CompletableFuture<Weather> getWeather(Coordinates coordinates) {
        // Locale.ROOT keeps the decimal separator a dot whatever the default locale.
        String url = String.format(Locale.ROOT, requestUrlFormat, coordinates.latitude, coordinates.longitude);

        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(url))
            .build();

        // A new HttpClient is built for each call, using the system default proxy selector.
        CompletableFuture<HttpResponse<String>> responseFuture =
            HttpClient.newBuilder()
                .proxy(ProxySelector.getDefault())
                .build()
                .sendAsync(request, HttpResponse.BodyHandlers.ofString());

        // Exceptions thrown in this lambda complete the returned future exceptionally instead of
        // reaching the caller of getWeather.
        return responseFuture.thenApply(response -> {
            int code = response.statusCode();
            // 401 maps to AuthorizationException and 429 to QuotaExceededException. Any other
            // non-200 code maps to ServerProviderException carrying the code, e.g. "status code
            // 503".
            if(code == 401) {
                throw new AuthorizationException("invalid api key");
            } else if(code == 429) {
                throw new QuotaExceededException("ratelimited", 1000);
            } else if(code != 200) {
                throw new ServerProviderException(String.format("status code %d", code));
            }

            JsonObject jsonResponse = JsonParser.parseString(response.body()).getAsJsonObject();

            return OWMResponseConverter.convert(jsonResponse);
        });
    }

    public CompletableFuture<Weather[]> getWeatherBulk(Coordinates[] coordinateses) {
        // Every request is started before any is awaited, so they run concurrently.
        ArrayList<CompletableFuture<Weather>> weatherFutures = new ArrayList<>();
        for(Coordinates coordinates : coordinateses) {
            weatherFutures.add(getWeather(coordinates));
        }

        // allOf waits for all requests, and join then reads them in list order, so result i
        // belongs to coordinateses[i]. If one request fails, the combined future fails; an empty
        // input gives an empty array.
        return CompletableFuture.allOf(weatherFutures.toArray(new CompletableFuture[0]))
            .thenApply(v -> weatherFutures.stream().map(CompletableFuture::join).toArray(Weather[]::new));
    }

    public int getQuotaHourly() {
        return 1370;
    }

    public int getBulkLimit() {
        return 1;
    }
}
