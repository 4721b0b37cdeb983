/*
 * Declares what a lightning source must offer: init, start and stop calls, a tick hook, handlers
 * that receive strike Coordinates, and getters for a delay and a latency.
 */
package eu.m724.wtapi.thunder;

import eu.m724.wtapi.object.Coordinates;
import eu.m724.wtapi.provider.exception.ProviderException;

import java.util.function.Consumer;

public abstract class ThunderProvider {
    public abstract void init() throws ProviderException;
    public abstract void start() throws ProviderException;
    public abstract void stop();
    public abstract void tick();
    public abstract void registerStrikeHandler(Consumer<Coordinates> handler);

    public abstract int getDelay();
    public abstract long getLatency();
}
