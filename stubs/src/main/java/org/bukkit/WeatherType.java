/*
 * Stand-in for Bukkit's WeatherType: the weather one player sees.
 */
package org.bukkit;

public enum WeatherType {
    CLEAR,
    DOWNFALL
}
