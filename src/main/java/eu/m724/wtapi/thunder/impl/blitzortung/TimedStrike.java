/*
 * Pairs a strike's Coordinates with its millisecond timestamp, which the provider uses to hold
 * strikes before dispatch.
 */
package eu.m724.wtapi.thunder.impl.blitzortung;

import eu.m724.wtapi.object.Coordinates;

public class TimedStrike {
    public long timestamp;
    public Coordinates coordinates;

    public TimedStrike(long timestamp, Coordinates coordinates) {
        this.timestamp = timestamp;
        this.coordinates = coordinates;
    }
}
