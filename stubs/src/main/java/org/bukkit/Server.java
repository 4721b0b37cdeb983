/*
 * Stand-in for Bukkit's Server, and the stand-in server program itself. It loads one plug-in
 * through its plugin.yml (from its jar, or from the classpath in tests), makes its data folder,
 * enables it and loads the world "world" (the plug-in first with plugin.yml "load: STARTUP", as on
 * a Bukkit server). Sync tasks run on a main thread at 20 ticks a second, async tasks on other
 * threads. Console lines:
 *   join NAME X Z [PERMISSION ...]   a player joins "world" at block x z
 *   load WORLD / unload WORLD
 *   strike LAT LON                   the stub live-strike feed sends a strike
 *   stop
 * and anything else is a plug-in command.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import stub.StubServices;

public class Server {
    static {
        System.getProperties().putIfAbsent("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
    }

    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor();
    private final ScheduledExecutorService async = Executors.newScheduledThreadPool(4);
    private final List<Future<?>> tasks = new CopyOnWriteArrayList<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final List<World> worlds = new CopyOnWriteArrayList<>();
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final File folder;
    private JavaPlugin plugin;

    public final List<String> consoleMessages = new CopyOnWriteArrayList<>();
    private final CommandSender console = message -> {
        consoleMessages.add(message);
        System.out.println("[console] " + message);
    };

    public Server(File folder) {
        this.folder = folder;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public List<Player> getOnlinePlayers() {
        return players;
    }

    public World getWorld(String name) {
        return worlds.stream().filter(world -> world.getName().equals(name)).findFirst().orElse(null);
    }

    public Player getPlayer(String name) {
        return players.stream().filter(player -> player.getName().equals(name)).findFirst().orElse(null);
    }

    private <T> T onMain(Callable<T> call) throws Exception {
        try {
            return main.submit(call).get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    /**
     * Loads the plug-in from the jar, or from the classpath when jar is null, enables it and loads
     * the world "world".
     */
    public JavaPlugin start(File jar) throws Exception {
        return onMain(() -> {
            ClassLoader loader = jar == null ? getClass().getClassLoader()
                    : new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
            PluginDescriptionFile description;
            try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
                description = new PluginDescriptionFile(in);
            }
            plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
            File dataFolder = new File(folder, "plugins/" + description.getName());
            dataFolder.mkdirs();
            plugin.init(this, description, dataFolder);

            boolean startup = "STARTUP".equals(description.getLoad());
            if (!startup) loadWorld("world");
            plugin.setEnabled(true);
            if (startup) loadWorld("world");
            return plugin;
        });
    }

    private void loadWorld(String name) {
        World world = new World(name, this);
        worlds.add(world);
        System.out.println("[" + name + "] loaded");
        pluginManager.callEvent(new WorldLoadEvent(world));
    }

    /**
     * Runs one console line on the main thread, and prints what went wrong with it.
     */
    public void console(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            onMain(() -> {
                switch (words[0]) {
                    case "join" -> {
                        Location location = new Location(getWorld("world"), Double.parseDouble(words[2]), World.SURFACE + 1, Double.parseDouble(words[3]));
                        Player player = new Player(words[1], location, Set.of(Arrays.copyOfRange(words, 4, words.length)));
                        players.add(player);
                        System.out.println("[" + player.getName() + "] joined");
                        pluginManager.callEvent(new PlayerJoinEvent(player));
                    }
                    case "load" -> loadWorld(words[1]);
                    case "unload" -> {
                        World world = getWorld(words[1]);
                        worlds.remove(world);
                        System.out.println("[" + words[1] + "] unloaded");
                        pluginManager.callEvent(new WorldUnloadEvent(world));
                    }
                    case "strike" -> StubServices.running().strike(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                    default -> command(words);
                }
                return null;
            });
        } catch (Exception e) {
            System.out.println("[console] " + line + ": " + e);
        }
    }

    private void command(String[] words) {
        Map<String, Object> command = plugin.getDescription().getCommands().get(words[0]);
        if (command == null) {
            console.sendMessage("Unknown command: " + words[0]);
        } else if (!plugin.isEnabled()) {
            console.sendMessage(plugin.getDescription().getName() + " is disabled");
        } else if (!plugin.onCommand(console, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length))) {
            console.sendMessage(String.valueOf(command.get("usage")));
        }
    }

    /**
     * Runs a task after delay ticks, then every period ticks unless period is negative; a period of
     * 0 counts as 1, as on Bukkit. Nothing runs for a disabled plug-in.
     */
    public void schedule(Plugin plugin, Runnable task, long delay, long period, boolean sync) {
        if (!plugin.isEnabled()) return;
        ScheduledExecutorService executor = sync ? main : async;
        Runnable run = () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        };
        tasks.add(period < 0 ? executor.schedule(run, delay * 50, TimeUnit.MILLISECONDS)
                : executor.scheduleAtFixedRate(run, delay * 50, Math.max(period, 1) * 50, TimeUnit.MILLISECONDS));
    }

    public void cancelTasks() {
        tasks.forEach(task -> task.cancel(false));
        tasks.clear();
    }

    /**
     * Disables the plug-in and stops the server's threads.
     */
    public void stop() throws Exception {
        onMain(() -> {
            if (plugin != null) pluginManager.disablePlugin(plugin);
            return null;
        });
        main.shutdownNow();
        async.shutdownNow();
    }

    /**
     * Starts the stub services and the server with the plug-in jar given, in the server folder
     * given (default "run"), then takes console lines until stop.
     */
    public static void main(String[] args) throws Exception {
        StubServices.start(new File("stubs"));
        Server server = new Server(new File(args.length > 1 ? args[1] : "run"));
        server.start(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (!line.isBlank()) server.console(line);
        }
        server.stop();
        System.exit(0);
    }
}
