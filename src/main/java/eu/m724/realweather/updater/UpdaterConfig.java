package eu.m724.realweather.updater;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Only looks after settings from the config related to the updater, does not do any checks
 */
public class UpdaterConfig {

/**
 * Missing keys give false for notify and null for channel; no defaults are applied here.
 */
public boolean notify;
public String channel;

public static UpdaterConfig fromConfiguration(ConfigurationSection configuration) {
	UpdaterConfig updaterConfig = new UpdaterConfig();

	updaterConfig.notify = configuration.getBoolean("notify");
	updaterConfig.channel = configuration.getString("channel");

	return updaterConfig;
}

}
