/*
 * Starts lightning mirroring when enabled. init builds a strike provider from the configured name
 * and initialises it, then schedules a ThunderTask on the server thread that runs at once and then
 * every refresh ticks. The provider is kept so that getLatency can report it, and it is set only
 * once init has run with the feature enabled.
 */
package eu.m724.realweather.thunder;

import eu.m724.realweather.DebugLogger;
import eu.m724.realweather.GlobalConstants;
import eu.m724.realweather.object.UserException;
import eu.m724.wtapi.provider.exception.ProviderException;
import eu.m724.wtapi.thunder.ThunderProvider;
import eu.m724.wtapi.thunder.impl.blitzortung.BlitzortungProvider;

import org.bukkit.plugin.Plugin;

public class ThunderMaster {

    private ThunderConfig config;
    private ThunderProvider provider;
    private ThunderTask thunderTask;
    private Plugin plugin = GlobalConstants.getPlugin();

    public ThunderMaster(ThunderConfig config) {
        this.config = config;
    }

    public void init() throws UserException, ProviderException {
        // When disabled, nothing is created and provider stays null.
        if (!config.enabled) return;

        provider = createProvider();
        if (provider == null) {
            throw new UserException("Invalid provider: " + config.provider);
        }
        provider.init();

        thunderTask = new ThunderTask(provider);
        thunderTask.init();
        thunderTask.runTaskTimer(plugin, 0, config.refresh);
        DebugLogger.info("thunder loaded", 1);
    }

    private ThunderProvider createProvider() {
        // Only "blitzortung" is known; any other name yields null, which init turns into a
        // UserException.
        switch (config.provider) {
            case "blitzortung":
                return new BlitzortungProvider();
            default:
                return null;
        }
    }

    public long getLatency() {
        return provider.getLatency();
    }

}
