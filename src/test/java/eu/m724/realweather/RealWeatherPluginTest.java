/*
 * Tests the whole start-up through TestServer. Each test starts the plug-in with the default
 * config.yml, sometimes with a few settings changed, then checks world game rules, world or player
 * time, and the captured log. Results that come from the server's scheduled tasks are polled with
 * await.
 */
package eu.m724.realweather;

import static eu.m724.realweather.TestServer.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class RealWeatherPluginTest {

    @Test
    void startsWithTheDefaultConfigAndWorldTimeFollowsTheClock() throws Exception {
        try (TestServer t = new TestServer()) {
            assertTrue(t.plugin.isEnabled());
            assertTrue(new File(t.dataFolder, "config.yml").isFile());
            // With the default settings the world "world" is tracked, and its daylight cycle is
            // turned off so the plug-in drives its time.
            assertEquals(false, t.world().gameRules.get("doDaylightCycle"));

            await(() -> t.world().fullTime != null);
            // Tick 0 is 06:00 UTC, 1000 ticks an hour
            long expected = (System.currentTimeMillis() / 1000 % 86400 - 6 * 3600) * 1000 / 3600;
            // Adding 12000, taking floorMod 24000 and subtracting 12000 gives the signed gap on a
            // 24000-tick day, so whole days and midnight wrap don't matter. For example, fullTime
            // 23990 against expected 5 gives floorMod(35985, 24000) - 12000 = -15, within 20.
            // Expected is negative before 06:00 UTC (03:00 gives -3000), and this handles that
            // too.
            assertTrue(Math.abs(Math.floorMod(t.world().fullTime - expected + 12000, 24000) - 12000) <= 20);
            // The default scale raises no "not optimal" warning; the next test shows one that
            // does.
            assertFalse(t.logged("not optimal"));
            // debug 0 leaves out the level 1 lines
            assertFalse(t.logged("current: "));
        }
    }

    @Test
    void aScaleThatDoesNotDivide72Warns() throws Exception {
        // 5 is not a divisor of 72, so start-up logs the scale warning.
        try (TestServer t = new TestServer("time.scale", 5.0)) {
            assertTrue(t.logged("Warning: RealTime scale is not optimal"));
        }
    }

    @Test
    void dynamicTimeShiftsPermittedPlayersByLongitude() throws Exception {
        try (TestServer t = new TestServer("time.dynamic", true)) {
            // Carol lacks realweather.dynamic, so only Alice and Bob get a player time.
            t.server.console("join Carol 4500 0");
            t.server.console("join Alice 4500 0 realweather.dynamic");
            t.server.console("join Bob -3000 0 realweather.dynamic");
            Player alice = t.server.getPlayer("Alice"), bob = t.server.getPlayer("Bob");
            await(() -> bob.playerTime != null);

            // 3000 ticks is 3 hours, which is 45 degrees at 15 degrees and 1000 ticks an hour, so
            // x 4500 maps to 45 degrees east.
            assertEquals(3000, alice.playerTime);
            assertTrue(alice.playerTimeRelative);
            // Bob's offset of -2000 ticks (30 degrees west) is set wrapped into the day as 22000.
            assertEquals(22000, bob.playerTime);
            // The stub's playerTime stays null for a player whose time was never set.
            assertNull(t.server.getPlayer("Carol").playerTime);
        }
    }

    @Test
    void tracksListedWorldsOrAllButThemWithTheBlacklist() throws Exception {
        try (TestServer t = new TestServer()) {
            // A world loaded after start is not in the tracked list, so its game rules are
            // untouched.
            t.server.console("load other");
            assertTrue(t.server.getWorld("other").gameRules.isEmpty());
            World world = t.world();
            t.server.console("unload world");
            // Unloading a tracked world turns its daylight cycle back on.
            assertEquals(true, world.gameRules.get("doDaylightCycle"));
        }
        // With the blacklist on, the list names the worlds to skip, so "world" is left alone and
        // the newly loaded "other" gets tracked.
        try (TestServer t = new TestServer("mapper.worldBlacklist", true)) {
            assertTrue(t.world().gameRules.isEmpty());
            t.server.console("load other");
            assertEquals(false, t.server.getWorld("other").gameRules.get("doDaylightCycle"));
        }
    }

    @Test
    void anUnknownProviderDisables() throws Exception {
        try (TestServer t = new TestServer("weather.enabled", true, "weather.provider", "nope")) {
            assertFalse(t.plugin.isEnabled());
            // The message of the exception thrown while setting up the provider reaches the log,
            // and the plug-in ends disabled.
            assertTrue(t.logged("Invalid provider: nope"));
        }
        try (TestServer t = new TestServer("thunder.enabled", true, "thunder.provider", "nada")) {
            assertFalse(t.plugin.isEnabled());
            assertTrue(t.logged("Invalid provider: nada"));
        }
    }

    @Test
    void theUpdaterChecksTheChannel() throws Exception {
        try (TestServer t = new TestServer("updater.channel", "nightly")) {
            assertFalse(t.plugin.isEnabled());
            // The updater rejects a channel that is not listed and names the valid ones.
            assertTrue(t.logged("Invalid channel: nightly. Valid ones are: stable, beta"));
        }
        try (TestServer t = new TestServer("debug", 1)) {
            assertTrue(t.plugin.isEnabled());
            // At debug 1 the level 1 line "current: ..." shows, the same line that is left out at
            // debug 0.
            assertTrue(t.logged("current: 1"));
        }
    }
}
