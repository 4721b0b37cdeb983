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
        // Half the hourly quota divided by 3,600,000, rounded up: any quota from 1 to 7,200,000
        // gives 1, and 0 gives 0.
        return (int)Math.ceil(((double)getQuotaHourly() / 2) / 60 / 60 / 1000);
    }
}
