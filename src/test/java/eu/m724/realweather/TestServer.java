/*
 * Runs the plug-in from the classpath on the stub Server. It starts the stub services, makes a
 * temporary server folder, and when settings are given writes an edited copy of the bundled
 * config.yml into the plug-in's data folder before the start. A handler on the "RealWeather"
 * logger collects every message for logged(). Tests open it with try-with-resources, so close
 * stops the server and removes the handler before the next test adds its own.
 */
package eu.m724.realweather;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import stub.StubServices;

/**
 * The plug-in from the classpath on the stand-in server, with the stub services, and with some
 * settings of the default config.yml changed.
 */
public class TestServer implements AutoCloseable {
    public final Server server;
    public final JavaPlugin plugin;
    public final File dataFolder;
    /**
     * A concurrent list, because records arrive from the server's main and async threads while the
     * test thread reads them.
     */
    public final List<String> log = new CopyOnWriteArrayList<>();
    private final Logger logger = Logger.getLogger("RealWeather");
    private final Handler handler = new Handler() {
        public void publish(LogRecord record) {
            // Keeps getMessage, the text before any formatter runs; DebugLogger's lines are
            // already formatted with String.format.
            log.add(record.getMessage());
        }

        public void flush() {
        }

        public void close() {
        }
    };

    /**
     * @param settings pairs of a dotted path in config.yml and its value
     */
    @SuppressWarnings("unchecked")
    public TestServer(Object... settings) throws Exception {
        StubServices.start(new File("stubs"));
        File folder = Files.createTempDirectory("server").toFile();
        dataFolder = new File(folder, "plugins/RealWeather");
        // With no settings nothing is written, and the plug-in's saveDefaultConfig writes the
        // bundled file at start.
        if (settings.length > 0) {
            Map<String, Object> config = new Yaml().load(getClass().getClassLoader().getResourceAsStream("config.yml"));
            // Settings come in path/value pairs, so an odd count runs settings[i + 1] past the
            // end.
            for (int i = 0; i < settings.length; i += 2) {
                // Each dotted path walks the nested maps of the YAML. Every section but the last
                // must already exist in the default file, or the next get runs on null. For
                // example, "mapper.point.latitude" walks mapper and then point, then puts latitude
                // there.
                String[] keys = ((String) settings[i]).split("\\.");
                Map<String, Object> section = config;
                for (int k = 0; k < keys.length - 1; k++) section = (Map<String, Object>) section.get(keys[k]);
                section.put(keys[keys.length - 1], settings[i + 1]);
            }
            dataFolder.mkdirs();
            // The file is written before the start, so saveDefaultConfig finds it and keeps it.
            Files.writeString(new File(dataFolder, "config.yml").toPath(), new Yaml().dump(config));
        }
        // Attached before the start so the lines logged while enabling, such as config errors, are
        // caught.
        logger.addHandler(handler);
        server = new Server(folder);
        // A null jar makes the stub server load plugin.yml and the main class from the test
        // classpath.
        plugin = server.start(null);
    }

    public World world() {
        return server.getWorld("world");
    }

    public boolean logged(String text) {
        return log.stream().anyMatch(line -> line.contains(text));
    }

    /**
     * Polls every 50 ms and fails the test with "timed out" after about 15 seconds.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }

    @Override
    public void close() throws Exception {
        // The server is stopped first, so the plug-in's disable messages are still captured before
        // the handler is removed.
        server.stop();
        logger.removeHandler(handler);
    }
}
