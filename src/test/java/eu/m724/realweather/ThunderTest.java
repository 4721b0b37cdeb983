/*
 * Checks that a strike sent by the stub live feed, once it is old enough, becomes lightning in
 * "world" at the mapped block, and only where a chunk is loaded.
 */
package eu.m724.realweather;

import static eu.m724.realweather.TestServer.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.World;
import org.junit.jupiter.api.Test;

import stub.StubServices;

class ThunderTest {

    @Test
    void aStrikeOverALoadedChunkBecomesLightning() throws Exception {
        StubServices stub = StubServices.start(new File("stubs"));
        // The subscriber count is taken before the start so the wait below sees the plug-in's own
        // feed connection.
        int subscribers = stub.subscribers();
        try (TestServer t = new TestServer("thunder.enabled", true)) {
            // x 1500 and z -5000 are where 50 N, 15 E map in this world, so Alice loads the chunk
            // under the second strike.
            t.server.console("join Alice 1500 -5000");
            await(() -> stub.subscribers() > subscribers);

            // Strikes show once 10 s have passed since they happened. Cape Town is far from every
            // player, so its chunk is not loaded.
            long time = (System.currentTimeMillis() - 10000) * 1000000;
            // Strike times are in nanoseconds, milliseconds times 1,000,000, matching the feed's
            // "time" field in BlitzortungTest.
            stub.strike(-33.9, 18.4, time);
            stub.strike(50, 15, time);
            World world = t.world();
            await(() -> !world.lightning.isEmpty());

            assertEquals(1, world.lightning.size());
            Location location = world.lightning.get(0);
            assertEquals(1500, location.getBlockX());
            // The bolt lands one block above the highest block at that x and z.
            assertEquals(world.getHighestBlockYAt(location) + 1, location.getBlockY());
            assertEquals(-5000, location.getBlockZ());
        }
    }
}
