/*
 * Tests the live lightning feed client. It checks that the decoder reverses the stub's encoding,
 * that strikes are held until 10 s after they happened, that latency is the average strike age,
 * and that a closed socket reconnects to another server.
 */
package eu.m724.wtapi.thunder.impl.blitzortung;

import static eu.m724.realweather.TestServer.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.m724.wtapi.object.Coordinates;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import stub.StubServices;

class BlitzortungTest {

    @Test
    void decodeRestoresTheFeedsEncoding() {
        // The repeats need codes the decoder defines while it reads them
        for (String text : List.of("{\"time\":1700000000000000000,\"lat\":50.0,\"lon\":15.0}", "aaaaaaaaaaaaaaaa", "abababababab")) {
            // Each sample is encoded by the stub and must decode back unchanged, including long
            // runs of repeats.
            assertEquals(text, BlitzortungWebsocketClient.decode(StubServices.encode(text)));
        }
    }

    @Test
    void strikesAreHeldForTheDelayAndLatencyAveragesTheirAge() throws Exception {
        StubServices stub = StubServices.start(new File("stubs"));
        // The count is taken first so the wait sees this provider's own subscription.
        int subscribers = stub.subscribers();
        BlitzortungProvider provider = new BlitzortungProvider();
        List<Coordinates> strikes = new CopyOnWriteArrayList<>();
        provider.registerStrikeHandler(strikes::add);
        provider.start();
        try {
            await(() -> stub.subscribers() > subscribers);
            long now = System.currentTimeMillis();
            // Times are in nanoseconds: one strike 11 s old and one 2 s old.
            stub.strike(50, 15, (now - 11000) * 1000000);
            stub.strike(-33.9, 18.4, (now - 2000) * 1000000);
            // Both strikes have arrived, but tick decides which ones the handlers get.
            await(() -> provider.strikes.size() == 2);
            provider.tick();

            // The second strike is held until 10 s after it happened
            assertEquals(1, strikes.size());
            assertEquals(50, strikes.get(0).latitude, 1e-9);
            // The ages 11000 and 2000 ms average to 6500, and the 200 ms tolerance covers time
            // spent since.
            assertEquals(6500, provider.getLatency(), 200);
        } finally {
            provider.stop();
        }
    }

    @Test
    void aClosedFeedReconnectsToTheNextServer() throws Exception {
        StubServices.start(new File("stubs"));
        BlitzortungProvider provider = new BlitzortungProvider();
        provider.start();
        try {
            provider.websocketClient.closeBlocking();
            // After the close the client targets the next server address, but is not open yet.
            assertEquals("wss://ws7.blitzortung.org/", provider.websocketClient.getURI().toString());
            // tick reconnects once the wait is over
            await(() -> {
                // Each tick may reconnect once the wait is over, so it is polled until the socket
                // opens.
                provider.tick();
                return provider.websocketClient.isOpen();
            });
        } finally {
            // Stopped in finally so the feed thread does not outlive the test.
            provider.stop();
        }
    }
}
