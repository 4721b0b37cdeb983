/*
 * Holds the world-mapping settings that are read from a configuration section: which worlds the
 * Mapper accepts, blocks per degree on each axis, and a fixed point. fromConfiguration fills each
 * public field from its key, and absent keys take Bukkit's defaults of false, an empty list or 0.
 */
package eu.m724.realweather.mapper;

import eu.m724.wtapi.object.Coordinates;

import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

public class MapperConfig {

    /**
     * Combined with worlds in Mapper.loadWorld, a listed world is accepted when this is false, and
     * an unlisted one when it is true.
     */
    public boolean worldBlacklist;
    public List<String> worlds;
    /**
     * Blocks per degree, so with 100 Mapper maps Z = -4500 to latitude 45.
     */
    public int scaleLatitude;
    public int scaleLongitude;
    public Coordinates point;

    public static MapperConfig fromConfiguration(ConfigurationSection configuration) {
        MapperConfig mapperConfig = new MapperConfig();
        mapperConfig.worldBlacklist = configuration.getBoolean("worldBlacklist");
        mapperConfig.worlds = configuration.getStringList("worlds");
        mapperConfig.scaleLatitude = configuration.getInt("dimensions.latitude");
        mapperConfig.scaleLongitude = configuration.getInt("dimensions.longitude");
        mapperConfig.point = new Coordinates(configuration.getDouble("point.latitude"), configuration.getDouble("point.longitude"));
        return mapperConfig;
    }

}
