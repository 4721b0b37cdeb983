/*
 * Stand-in for Bukkit's HandlerList. The stand-in PluginManager keeps the handlers itself, so this
 * holds nothing.
 */
package org.bukkit.event;

public class HandlerList {
}
