/*
 * Stand-in for Bukkit's Plugin.
 */
package org.bukkit.plugin;

import java.util.logging.Logger;

import org.bukkit.Server;

/**
 * Declares only four of Bukkit's Plugin methods.
 */
public interface Plugin {
    Server getServer();

    PluginDescriptionFile getDescription();

    Logger getLogger();

    boolean isEnabled();
}
