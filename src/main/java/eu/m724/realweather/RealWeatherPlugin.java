/*
 * Starts the plug-in. onEnable saves the default config.yml when none exists and reads it, then
 * fills GlobalConstants with the plug-in, the mapper config, the mapper, the weather config and
 * the player weather directory. Only after that does it start the weather, thunder, time and
 * updater parts in that order, since they read those values back. A UserException or
 * ProviderException from any part's config or init is logged as severe and disables the plug-in,
 * and the parts after it are not started. onCommand answers /rwadmin through the stored updater.
 */
package eu.m724.realweather;

import eu.m724.realweather.mapper.Mapper;
import eu.m724.realweather.mapper.MapperConfig;
import eu.m724.realweather.object.UserException;
import eu.m724.realweather.thunder.ThunderConfig;
import eu.m724.realweather.thunder.ThunderMaster;
import eu.m724.realweather.time.TimeConfig;
import eu.m724.realweather.time.TimeMaster;
import eu.m724.realweather.updater.Updater;
import eu.m724.realweather.updater.UpdaterConfig;
import eu.m724.realweather.updater.metadata.VersionMetadata;
import eu.m724.realweather.weather.PlayerWeatherDirectory;
import eu.m724.realweather.weather.WeatherConfig;
import eu.m724.realweather.weather.WeatherMaster;
import eu.m724.wtapi.provider.exception.ProviderException;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The class the server starts. It reads config.yml, fills GlobalConstants and starts each part; a
 * wrong setting is logged and disables the plug-in.
 */
public class RealWeatherPlugin extends JavaPlugin {

    /**
     * Kept in a field so onCommand, and tests that call run() on it, can reach it after start; it
     * stays null when a part set up before it throws.
     */
    Updater updater;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        FileConfiguration configuration = getConfig();

        // The plug-in and the debug level go in first, because DebugLogger and every later part
        // look them up.
        GlobalConstants.plugin = this;
        DebugLogger.debugLevel = configuration.getInt("debug");

        // The mapper config is stored before the Mapper is built and registered for events;
        // RulesTest builds its Mapper in the same order.
        GlobalConstants.mapperConfig = MapperConfig.fromConfiguration(configuration.getConfigurationSection("mapper"));
        GlobalConstants.mapper = new Mapper();
        GlobalConstants.mapper.registerEvents(this);

        GlobalConstants.weatherConfig = WeatherConfig.fromConfiguration(configuration.getConfigurationSection("weather"));
        GlobalConstants.playerWeatherDirectory = new PlayerWeatherDirectory();

        // Every fromConfiguration and init sits inside one try, so the first bad setting skips
        // every part after it.
        try {
            new WeatherMaster(GlobalConstants.weatherConfig).init();
            new ThunderMaster(ThunderConfig.fromConfiguration(configuration.getConfigurationSection("thunder"))).init();
            new TimeMaster(TimeConfig.fromConfiguration(configuration.getConfigurationSection("time"))).init();
            updater = new Updater(UpdaterConfig.fromConfiguration(configuration.getConfigurationSection("updater")));
            updater.init();
        } catch (UserException | ProviderException e) {
            // The exception message is the whole log line, for example "Invalid provider: nope" or
            // "Invalid channel: nightly. Valid ones are: stable, beta" in the tests.
            getLogger().severe(e.getMessage());
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    /**
     * /rwadmin update: whether a newer version is known. Other arguments show the usage.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only the single argument "update" is handled. Returning false lets the server print the
        // command's usage, so "/rwadmin" and "/rwadmin install" both show "/rwadmin update".
        if (args.length != 1 || !args[0].equals("update")) return false;
        // getLatestVersion is joined only when installUpdate returns true, and join blocks the
        // command's thread until that future completes.
        VersionMetadata latest = updater.installUpdate() ? updater.getLatestVersion().join() : null;
        sender.sendMessage(latest != null ? "An update is available: RealWeather " + latest.label : "No newer version is known.");
        return true;
    }

}
