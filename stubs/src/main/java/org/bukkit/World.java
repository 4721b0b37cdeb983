/*
 * Stand-in for Bukkit's World: flat, with one fixed surface height. A chunk counts as loaded while a
 * player in this world stands within VIEW_DISTANCE chunks of it. Every change is printed and kept
 * in the public fields, for the tester to see.
 */
package org.bukkit;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class World {
    public static final int SURFACE = 64;
    public static final int VIEW_DISTANCE = 4;

    private final String name;
    private final Server server;

    public volatile Long fullTime;
    public volatile Boolean storm;
    public volatile Boolean thundering;
    public final Map<String, Object> gameRules = new ConcurrentHashMap<>();
    public final List<Location> lightning = new CopyOnWriteArrayList<>();

    World(String name, Server server) {
        this.name = name;
        this.server = server;
    }

    public String getName() {
        return name;
    }

    private void print(String effect) {
        System.out.println("[" + name + "] " + effect);
    }

    public void setFullTime(long time) {
        fullTime = time;
        print("full time " + time);
    }

    public <T> void setGameRule(GameRule<T> rule, T value) {
        gameRules.put(rule.getName(), value);
        print("game rule " + rule.getName() + " " + value);
    }

    public void setStorm(boolean storm) {
        this.storm = storm;
        print("storm " + storm);
    }

    public void setThundering(boolean thundering) {
        this.thundering = thundering;
        print("thundering " + thundering);
    }

    public boolean isChunkLoaded(int x, int z) {
        return server.getOnlinePlayers().stream().anyMatch(player -> player.getWorld() == this
                && Math.abs((player.getLocation().getBlockX() >> 4) - x) <= VIEW_DISTANCE
                && Math.abs((player.getLocation().getBlockZ() >> 4) - z) <= VIEW_DISTANCE);
    }

    public int getHighestBlockYAt(Location location) {
        return SURFACE;
    }

    public void strikeLightning(Location location) {
        lightning.add(location);
        print("lightning at " + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ());
    }
}
