/*
 * Looks for a newer release in the configured channel on a metadata server and tells permitted
 * players when one exists. init checks the channel against the server's list and loads the current
 * version's metadata. If notify is set, it then schedules run as a repeating async task and
 * registers the join listener. run calls checkForNewVersion, which records latestMetadata only
 * when its id is higher than the current id, and then builds updateMessage for onPlayerJoin to
 * send. getLatestVersion reuses the recorded result until checkCacheExpires passes.
 */
package eu.m724.realweather.updater;

import eu.m724.realweather.DebugLogger;
import eu.m724.realweather.GlobalConstants;
import eu.m724.realweather.object.UserException;
import eu.m724.realweather.updater.metadata.MetadataRetriever;
import eu.m724.realweather.updater.metadata.MetadataServerException;
import eu.m724.realweather.updater.metadata.VersionMetadata;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ComponentBuilder;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Updater extends BukkitRunnable implements Listener {

private UpdaterConfig updaterConfig;
private MetadataRetriever metadataRetriever;

private Plugin plugin = GlobalConstants.getPlugin();
private VersionMetadata currentMetadata;
private VersionMetadata latestMetadata;
/**
 * Epoch milliseconds; it starts at 0, so the first getLatestVersion call always fetches.
 */
private long checkCacheExpires;

/**
 * Stays null until run finds a newer version, so joining players see nothing before then.
 */
private BaseComponent updateMessage = null;
private BaseComponent updateActionMessage = new ComponentBuilder("To update: ")
		.color(ChatColor.YELLOW)
		.append("/rwadmin update")
		.color(ChatColor.AQUA)
		.build();

public Updater(UpdaterConfig updaterConfig) {
	this.updaterConfig = updaterConfig;
	this.metadataRetriever = new MetadataRetriever(plugin, updaterConfig.channel);
}

/**
 * Carries out initialization checks
 * @throws UserException if the configured channel is invalid
 */
public void init() throws UserException {
	try {
		DebugLogger.info("probing for channels...", 1);
		// join blocks until the list arrives; any failure surfaces as the CompletionException
		// caught below.
		List<String> channels = metadataRetriever.getChannels().join();
		// The configured name must equal one line of the channel list exactly.
		if (channels.contains(updaterConfig.channel)) {
			currentMetadata = metadataRetriever.getCurrentVersionMetadata().join();
			DebugLogger.info("current: %d", 1, currentMetadata.id);
		} else throw new UserException(
			"Invalid channel: %s. Valid ones are: %s"
			.formatted(updaterConfig.channel, String.join(", ", channels))
		);
	} catch (CompletionException e) {
		// Network errors or JSON failures carry no status code (0) and are handled like 5xx errors.
		int statusCode = e.getCause() instanceof MetadataServerException cause ? cause.getStatusCode() : 0;

		// A 4xx such as 404 means the server answered but does not know this version or channel,
		// so setup stops. A 503, or 0 for network and parse errors, is treated as temporary and
		// setup goes on.
		if (statusCode > 0 && statusCode < 500) {
			DebugLogger.info("Update server returned unexpected status code! %d", 0, statusCode);
			// snapshots are not expected to be known to the metadata server
			if (plugin.getDescription().getVersion().endsWith("SNAPSHOT")) {
				DebugLogger.info("It looks like this is a development snapshot, possibly built from source. So actually this is expected.", 0);
			} else {
				DebugLogger.info("This is probably critical. RealWeather will continue without updater.", 0);
				DebugLogger.info("Try restarting the server. If that doesn't help, contact support.", 0);
			}
			// Returning here skips the timer and the listener, so no update checks or notices
			// happen.
			return;
		} else {
			DebugLogger.info("Unable to contact the update server! %s", 0, statusCode > 0 ? statusCode : e.getCause());
			DebugLogger.info("As it's a server error, it's probably temporary and not a configuration issue, so proceeding.", 0);
		}
	}

	if (updaterConfig.notify) {
		// The period is in ticks: 20 × 60 × 60 × 3 = 216000, which is three hours at 20 ticks per
		// second. A delay of 0 starts the first check at once.
		runTaskTimerAsynchronously(plugin, 0, 20 * 60 * 60 * 3);
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		DebugLogger.info("updater will notify", 1);
	}

	DebugLogger.info("updater loaded", 1);
}

/**
 * @return whether a newer version is known
 */
public boolean installUpdate() {
	// Reports only whether some check has recorded a newer version; nothing in this class sets
	// latestMetadata back to null.
	if (latestMetadata == null) return false;
	return true;
}

/**
 * Check for and return latest version metadata.
 * Last fetched metadata may be used if it was fetched recently enough.
 * @return latest version metadata, or null if API fails or user is running latest version
 */
public CompletableFuture<VersionMetadata> getLatestVersion() {
	// Inside the cache window the stored value is returned without a request. Otherwise a failed
	// check is turned into null by handle.
	if (System.currentTimeMillis() < checkCacheExpires) return CompletableFuture.completedFuture(latestMetadata);
	else return checkForNewVersion().handle((result, ex) -> ex == null ? result : null);
}

private CompletableFuture<VersionMetadata> checkForNewVersion() {
	// The current version's metadata is fetched here too, in case the probe in init could not get it
	CompletableFuture<VersionMetadata> latestMetadataFuture = metadataRetriever.getCurrentVersionMetadata().thenCompose(currentMetadata -> {
		this.currentMetadata = currentMetadata;
		return metadataRetriever.getLatestVersionMetadata();
	});

	return latestMetadataFuture.thenApply(latestMetadata -> {
		DebugLogger.info("Current version: %s (%d)", 2, currentMetadata.label, currentMetadata.id);
		DebugLogger.info("Latest version: %s (%d)", 2, latestMetadata.label, latestMetadata.id);

		// Numeric ids are compared, not labels. Current 5 and latest 7 records version 7 and
		// caches for 10,800,000 ms (3 h). Current 7 and latest 7 returns null and caches for
		// 3,600,000 ms (1 h).
		if (currentMetadata.id < latestMetadata.id) {
			this.latestMetadata = latestMetadata;
			checkCacheExpires = System.currentTimeMillis() + (1000 * 60 * 60 * 3);
			return latestMetadata;
		} else {
			checkCacheExpires = System.currentTimeMillis() + (1000 * 60 * 60);
			return null;
		}
	});
}

@EventHandler
public void onPlayerJoin(PlayerJoinEvent event) {
	Player player = event.getPlayer();
	// Players without the notify permission get nothing; admins also get the command hint.
	if (!player.hasPermission("realweather.update.notify")) return;
	if (updateMessage != null) {
		player.spigot().sendMessage(updateMessage);
		if (player.hasPermission("realweather.admin")) {
			player.spigot().sendMessage(updateActionMessage);
		}
	}
}

@Override
public void run() {
	DebugLogger.info("Checking for update...", 2);
	try {
		// This runs on the async task thread, so blocking here does not hold up the server thread.
		// On failure the error is logged and any earlier latestMetadata is kept.
		checkForNewVersion().join();
	} catch (CompletionException e) {
		DebugLogger.info("Couldn't check for updates: %s", 0, e.getCause() instanceof MetadataServerException cause ? cause.getStatusCode() : e.getCause());
	}

	if (latestMetadata == null) return;

	// The message is rebuilt on every run from the latest and current metadata.
	updateMessage = new ComponentBuilder("An update is available!\n")
			.color(ChatColor.YELLOW)
			.append("RealWeather ")
			.color(ChatColor.GOLD)
			.append(latestMetadata.label).color(ChatColor.AQUA).bold(true)
			.append(" released ")
			.color(ChatColor.GOLD)
			.append(latestMetadata.getFormattedDate())
			.color(ChatColor.AQUA)
			.append("\nCurrent: ")
			.color(ChatColor.GRAY)
			.append(currentMetadata.label)
			.color(ChatColor.DARK_AQUA)
			.build();
	DebugLogger.info(updateMessage.toString(), 0);
	DebugLogger.info(updateActionMessage.toString(), 0);
}

}
