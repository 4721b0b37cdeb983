/*
 * Tests the updater against the stub metadata service: the notices sent at join by permission, the
 * /rwadmin update reply, and how start-up copes with missing, equal or unreadable metadata. The
 * second test points the running stub at a temporary folder and restores "stubs" in finally, since
 * later tests share that stub.
 */
package eu.m724.realweather;

import static eu.m724.realweather.TestServer.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import stub.StubServices;

class UpdaterTest {

    /**
     * A single chat message with lines split by \n: the newer label, its release day and the
     * running version.
     */
    private static final String NOTICE = "An update is available!\nRealWeather 1.0.1 released 05.12\nCurrent: 1.0.0-SNAPSHOT";

    @Test
    void aNewerVersionIsToldAtJoinAndByTheCommand() throws Exception {
        // stubs/metadata: stable's latest is 1.0.1, id 2
        try (TestServer t = new TestServer()) {
            // Waits for the first check before anyone joins, so the join handler already knows of
            // the newer version.
            await(() -> t.logged("An update is available!"));
            t.server.console("join Admin 0 0 realweather.update.notify realweather.admin");
            t.server.console("join Notified 0 0 realweather.update.notify");
            t.server.console("join Other 0 0");
            // realweather.update.notify gets the notice, realweather.admin adds the "To update"
            // line, and a player with neither permission gets nothing.
            assertEquals(List.of(NOTICE, "To update: /rwadmin update"), t.server.getPlayer("Admin").messages);
            assertEquals(List.of(NOTICE), t.server.getPlayer("Notified").messages);
            assertTrue(t.server.getPlayer("Other").messages.isEmpty());

            t.server.console("rwadmin update");
            t.server.console("rwadmin");
            t.server.console("rwadmin install");
            // "rwadmin" alone and "rwadmin install" return false, so the server prints the usage
            // from plugin.yml.
            assertEquals(List.of("An update is available: RealWeather 1.0.1", "/rwadmin update", "/rwadmin update"), t.server.consoleMessages);
        }
    }

    @Test
    void noNewerVersionAnUnknownSnapshotOrUnreadableMetadata() throws Exception {
        StubServices stub = StubServices.start(new File("stubs"));
        Path folder = Files.createTempDirectory("stub");
        Files.createDirectories(folder.resolve("metadata/stable"));
        // Only the channel list and an empty stable folder exist, so the stub answers 404 for the
        // metadata.
        Files.writeString(folder.resolve("metadata/channels.txt"), "stable");
        stub.folder = folder.toFile();
        try {
            try (TestServer t = new TestServer()) {
                // A 404 for the running version is read as an unpublished snapshot and logged as
                // such, not as a critical failure.
                assertTrue(t.logged("Update server returned unexpected status code! 404"));
                assertTrue(t.logged("It looks like this is a development snapshot"));
                assertFalse(t.logged("This is probably critical"));
            }

            String metadata = "{\"id\": 1, \"timestamp\": 1796472000000, \"label\": \"1.0.0-SNAPSHOT\"}";
            for (String version : List.of("1.0.0-SNAPSHOT", "latest")) {
                Files.createDirectories(folder.resolve("metadata/stable/" + version));
                // The same metadata is written under the running version and under "latest", so
                // the latest id equals the current one.
                Files.writeString(folder.resolve("metadata/stable/" + version + "/meta-v1.json"), metadata);
            }
            try (TestServer t = new TestServer("debug", 2)) {
                await(() -> t.logged("Latest version: 1.0.0-SNAPSHOT (1)"));
                t.server.console("rwadmin update");
                // The same id 1 on both sides means the command finds no newer version.
                assertEquals(List.of("No newer version is known."), t.server.consoleMessages);
            }

            // Metadata that can't be read at start: the updater goes on, and a later check gets it
            Path current = folder.resolve("metadata/stable/1.0.0-SNAPSHOT/meta-v1.json");
            // The running version's file becomes unreadable, so the Gson parse error is logged at
            // start and the plug-in stays enabled.
            Files.writeString(current, "not json");
            try (TestServer t = new TestServer("debug", 2)) {
                assertTrue(t.plugin.isEnabled());
                assertTrue(t.logged("Unable to contact the update server! com.google.gson.JsonSyntaxException"));
                // The file is made valid again, and calling run() by hand does what the next
                // scheduled check would.
                Files.writeString(current, metadata);
                ((RealWeatherPlugin) t.plugin).updater.run();
                assertTrue(t.logged("Latest version: 1.0.0-SNAPSHOT (1)"));
            }
        } finally {
            // Restored even when an assertion fails, because the running stub is shared with other
            // tests.
            stub.folder = new File("stubs");
        }
    }
}
