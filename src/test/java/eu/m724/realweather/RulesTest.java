/*
 * Unit tests of the mapper's scale conversion and TimeConfig's tick arithmetic, run without a
 * server.
 */
package eu.m724.realweather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.m724.realweather.mapper.Mapper;
import eu.m724.realweather.mapper.MapperConfig;
import eu.m724.realweather.time.TimeConfig;
import eu.m724.wtapi.object.Coordinates;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

class RulesTest {

    @Test
    void mapperConvertsWithEachAxisOwnScale() {
        MapperConfig config = new MapperConfig();
        config.scaleLatitude = 50;
        config.scaleLongitude = 100;
        // The config goes into GlobalConstants before the Mapper is made, the same order onEnable
        // keeps.
        GlobalConstants.mapperConfig = config;
        Mapper mapper = new Mapper();

        // North is negative z
        Coordinates coordinates = mapper.locationToCoordinates(new Location(null, 1500, 0, -2500));
        // z -2500 / 50 = -50, flipped because north is negative z, gives latitude 50; x 1500 / 100
        // gives longitude 15.
        assertEquals(50, coordinates.latitude, 1e-9);
        assertEquals(15, coordinates.longitude, 1e-9);

        // The other way: longitude 18.4 * 100 gives x 1840, and latitude -33.9 * 50 = -1695 gives
        // z 1695 once flipped, so the south is positive z.
        Location location = mapper.coordinatesToLocation(null, new Coordinates(-33.9, 18.4));
        assertEquals(1840, location.getX(), 1e-9);
        assertEquals(1695, location.getZ(), 1e-9);
    }

    @Test
    void timeTicksFollowTheScale() {
        TimeConfig config = new TimeConfig();
        config.scale = 2;
        // 15 degrees an hour, 1000 ticks an hour, times the scale
        assertEquals(6000, config.calculateTimeOffsetTicks(45));
        // -30 degrees is 2 hours behind, which is -2000 ticks, times 2 = -4000; the offset stays
        // negative and is not wrapped into the day.
        assertEquals(-4000, config.calculateTimeOffsetTicks(-30));

        // Scale 2 runs the clock twice as fast. The seconds of the scaled day times 20/72 map
        // 86400 seconds to 24000 ticks, and minus 6000 puts tick 0 at 06:00, wrapped with
        // floorMod; the tolerance is 20 ticks.
        long seconds = (long) (System.currentTimeMillis() * 2.0 / 1000) % 86400;
        long expected = Math.floorMod(seconds * 20 / 72 - 6000, 24000);
        assertEquals(expected, config.calculateWorldTimeTicks(), 20);
    }
}
