/*
 * Stand-in for Bukkit's Command: the plugin.yml command a plug-in is asked to run.
 */
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }
}
