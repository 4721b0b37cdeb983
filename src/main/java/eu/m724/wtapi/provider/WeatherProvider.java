/*
 * Base type for every weather source. It covers setup, single and bulk asynchronous fetches, and
 * the quota and batch limits that callers use to pace requests.
 */
package eu.m724.wtapi.provider;

import eu.m724.wtapi.object.Coordinates;
import eu.m724.wtapi.object.Weather;
import eu.m724.wtapi.provider.exception.ProviderException;

import java.util.concurrent.CompletableFuture;

public abstract class WeatherProvider {
    public abstract void init() throws ProviderException;
    public abstract CompletableFuture<Weather> getWeather(Coordinates point);

    public abstract CompletableFuture<Weather[]> getWeatherBulk(Coordinates[] points);
    /**
     * @return How many hourly requests can be made
     */
    abstract public int getQuotaHourly();

    /**
     * @return How many points can be bulk requested
     */
    abstract public int getBulkLimit();

    public int estimateDelay() {
        // Milliseconds between requests that use half the hourly quota: an hour in milliseconds
        // divided by half the quota, rounded up.
        return (int)Math.ceil(60 * 60 * 1000 / ((double)getQuotaHourly() / 2));
    }
}
