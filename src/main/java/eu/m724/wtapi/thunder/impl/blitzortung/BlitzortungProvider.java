package eu.m724.wtapi.thunder.impl.blitzortung;

import eu.m724.wtapi.object.Coordinates;
import eu.m724.wtapi.provider.exception.ProviderException;
import eu.m724.wtapi.thunder.ThunderProvider;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class BlitzortungProvider extends ThunderProvider {
    BlitzortungWebsocketClient websocketClient = new BlitzortungWebsocketClient(this);
    ArrayList<Consumer<Coordinates>> strikeHandlers = new ArrayList<>();
    /**
     * Copy-on-write because the websocket thread adds strikes while tick() iterates.
     */
    CopyOnWriteArrayList<TimedStrike> strikes = new CopyOnWriteArrayList<>();

    public void init() throws ProviderException {

    }
    public void start() throws ProviderException {
        try {
            websocketClient.connectBlocking();
        } catch (InterruptedException e) {
            throw new ProviderException("unexpected interruptedexception");
        }
    }
    public void stop() {
        try {
            websocketClient.closeBlocking();
        } catch (InterruptedException e) {
            websocketClient.close();
        }
    }

    private volatile long reconnectPending;
    /**
     * Exposed through getDelay.
     */
    private final int delay = 10000;

    public void registerStrikeHandler(Consumer<Coordinates> handler) {
        strikeHandlers.add(handler);
    }

    public int getDelay() {
        return delay;
    }

    public void tick() {
        long now = System.currentTimeMillis();

        // Zero means no reconnect is scheduled.
        if(reconnectPending > 0 && now > reconnectPending) {
            websocketClient.reconnect();
            reconnectPending = 0;
        }

        // strikes are queued in arrival order, so the head is always the one being handled
        for(TimedStrike strike : strikes) {
            // Stops at the first strike held for less than delay since its timestamp, and leaves it
            // and later strikes for a later tick.
            if(strike.timestamp + delay > now) break;

            strikeHandlers.forEach(con -> con.accept(strike.coordinates));
            // Removes by index rather than by the element itself. This relies on the loop visiting
            // the list from the head.
            strikes.remove(0);
        }
    }

    void reconnect() {
        System.out.println("reconnecting in 5 seconds");
        // The reconnect is only scheduled here. tick() performs it once this time passes.
        reconnectPending = System.currentTimeMillis() + 3000;
    }

    private long latency;
    private int latencySamplesCount;

    void submitStrike(Coordinates coordinates, long timestamp) {
        long now = System.currentTimeMillis();
        long delay = now - timestamp;

        // running average of the delay between the strike and its arrival
        latency += (delay - latency) / ++latencySamplesCount;

        strikes.add(new TimedStrike(timestamp, coordinates));
    }

    public long getLatency() {
        return latency;
    }
}
