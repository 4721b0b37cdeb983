package eu.m724.realweather.mapper;

import eu.m724.realweather.GlobalConstants;
import eu.m724.wtapi.object.Coordinates;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

/**
 * Converts between block positions and real coordinates, and tracks the loaded worlds the plugin
 * acts on.
 */
public class Mapper {

    private MapperConfig config;
    private List<World> worlds;

    private List<Consumer<World>> worldLoadConsumers;
    private List<Consumer<World>> worldUnloadConsumers;

    public Mapper() {
        this.config = GlobalConstants.getMapperConfig();
        this.worlds = new ArrayList<>();

        this.worldLoadConsumers = new ArrayList<>();
        this.worldUnloadConsumers = new ArrayList<>();
    }

    /**
     * Register a new WorldLoadEvent consumer
     * @param consumer Consumer will fire only when a world loads
     */
    public void registerWorldLoadConsumer(Consumer<World> consumer) {
        this.worldLoadConsumers.add(consumer);
    }

    /**
     * Register a new WorldUnloadEvent consumer
     * @param consumer Consumer will fire only when a world unloads
     */
    public void registerWorldUnloadConsumer(Consumer<World> consumer) {
        this.worldUnloadConsumers.add(consumer);
    }

    public void registerEvents(Plugin plugin) {
        plugin.getServer().getPluginManager().registerEvents(new MapperEventHandler(this), plugin);
    }

    public Coordinates locationToCoordinates(Location location) {
        // North is negative Z, so latitude is the negated Z divided by blocks per degree. With
        // scaleLatitude 100, z = -5000 gives latitude 50.
        double latitude = -location.getZ() / config.scaleLatitude;
        double longitude = location.getX() / config.scaleLongitude;
        return new Coordinates(latitude, longitude);
    }

    public Location coordinatesToLocation(World world, Coordinates coordinates) {
        double x = coordinates.longitude * config.scaleLongitude;
        double z = -coordinates.latitude * config.scaleLatitude;
        // Y is left at 0; callers must set the height themselves.
        return new Location(world, x, 0, z);
    }

    public Coordinates getPoint() {
        return config.point;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    /**
     * Attempts to load a world. Called on WorldLoadEvent.
     * @param world World that initialized
     * @return Whether the world was actually loaded
     */
    boolean loadWorld(World world) {
        // The XOR makes the list an allow list when worldBlacklist is false and a deny list when
        // it is true.
        boolean loaded = (config.worlds.contains(world.getName())) ^ config.worldBlacklist;
        if (loaded) {
            this.worlds.add(world);
            // Consumers registered after this point are never run for worlds already loaded.
            this.worldLoadConsumers.forEach(consumer -> consumer.accept(world));
        }
        return loaded;
    }

    /**
     * Attempts to unload a world. Called on WorldUnloadEvent.
     * @param world World that disposed
     */
    void unloadWorld(World world) {
        // Unload consumers fire only for worlds that were tracked, so untracked worlds are left
        // untouched.
        if (this.worlds.remove(world)) {
            this.worldUnloadConsumers.forEach(consumer -> consumer.accept(world));
        }
    }

}
