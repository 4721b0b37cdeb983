/*
 * Stand-in for Bukkit's Player: stands still where it joined, with the permissions it was given.
 * Every effect on it is printed and kept in the public fields, for the tester to see.
 */
package org.bukkit.entity;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WeatherType;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;
    private final Location location;
    private final Set<String> permissions;

    public volatile Long playerTime;
    public volatile boolean playerTimeRelative;
    public volatile WeatherType playerWeather;
    public final List<String> messages = new CopyOnWriteArrayList<>();
    public final List<String> actionBars = new CopyOnWriteArrayList<>();

    public Player(String name, Location location, Set<String> permissions) {
        this.name = name;
        this.location = location;
        this.permissions = permissions;
    }

    private void print(String effect) {
        System.out.println("[" + name + "] " + effect);
    }

    public String getName() {
        return name;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Only the given set counts here, whereas on Bukkit permission defaults and operator status
     * can also grant a permission.
     */
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public void setPlayerTime(long time, boolean relative) {
        playerTime = time;
        playerTimeRelative = relative;
        print("player time " + time + (relative ? " relative" : ""));
    }

    public void setPlayerWeather(WeatherType type) {
        playerWeather = type;
        print("player weather " + type);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        print("message: " + message);
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        /**
         * The player's messages keep only plain text, so colours, formatting and click or hover
         * actions in the components are lost, which Spigot would deliver.
         */
        public void sendMessage(BaseComponent... components) {
            Player.this.sendMessage(BaseComponent.toPlainText(components));
        }

        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            if (type != ChatMessageType.ACTION_BAR) {
                sendMessage(components);
                return;
            }
            String text = BaseComponent.toPlainText(components);
            actionBars.add(text);
            print("action bar: " + text);
        }
    }
}
