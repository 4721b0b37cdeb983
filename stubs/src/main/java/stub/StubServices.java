/*
 * Stub services standing in for the outside services the plug-in calls by name, in one program
 * that the stand-in server and the tests start in-process:
 * - https://git.example/ (127.0.0.1:443), the update metadata server: serves the files under
 *   FOLDER/metadata, 404 for a missing file;
 * - https://api.openweathermap.org/ (127.0.0.1:443), the current-weather API: answers for the
 *   place in FOLDER/places.txt nearest the asked point, 401 when appid is not API_KEY, 404 when no
 *   place is known;
 * - wss://ws1|ws7|ws8.blitzortung.org/ (127.0.0.2:443), the live-strike feed: after a client
 *   sends {"a":111}, each strike goes to it as LZW-encoded JSON.
 * The names point here through the hosts file read with -Djdk.net.hosts.file. The certificate, with
 * those names as SANs, is made with the JDK's keytool into the store named by
 * -Djavax.net.ssl.trustStore, which clients trust.
 */
package stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

public class StubServices extends WebSocketServer {
    public static final String API_KEY = "stub-key";
    private static final String METADATA_PATH = "/project/realweather-metadata/raw/branch/master/data/";

    private static StubServices running;

    /**
     * Holds places.txt and metadata/; read at each request, so it may be edited or pointed
     * elsewhere while the services run.
     */
    public volatile File folder;
    private final Set<WebSocket> subscribers = ConcurrentHashMap.newKeySet();
    private final CountDownLatch started = new CountDownLatch(1);

    private StubServices(File folder, SSLContext ssl) {
        super(new InetSocketAddress("127.0.0.2", 443));
        this.folder = folder;
        setReuseAddr(true);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
    }

    public static StubServices running() {
        return running;
    }

    /**
     * Starts the services once in this process; later calls return the running ones.
     */
    public static synchronized StubServices start(File folder) throws Exception {
        if (running != null) return running;
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers(), null, null);

        running = new StubServices(folder, ssl);
        running.start();
        running.started.await();

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext(METADATA_PATH, running::metadata);
        https.createContext("/data/2.5/weather", running::weather);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        return running;
    }

    /**
     * Makes the certificate for every name in the hosts file, unless the store has it already.
     */
    private static javax.net.ssl.KeyManager[] keyManagers() throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        if (!new File(store).exists()) {
            String names = Files.readAllLines(Path.of(System.getProperty("jdk.net.hosts.file"))).stream()
                    .filter(line -> !line.isBlank() && !line.startsWith("#"))
                    .flatMap(line -> Arrays.stream(line.trim().split("\\s+")).skip(1))
                    .map(name -> "dns:" + name)
                    .collect(Collectors.joining(","));
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store, "-storetype", "PKCS12", "-storepass", new String(password),
                    "-alias", "stub", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=stub", "-ext", "SAN=" + names)
                    .inheritIO().start();
            if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, password);
        return factory.getKeyManagers();
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void metadata(HttpExchange exchange) throws IOException {
        File file = new File(folder, "metadata/" + exchange.getRequestURI().getPath().substring(METADATA_PATH.length()));
        if (file.isFile()) respond(exchange, 200, Files.readString(file.toPath()));
        else respond(exchange, 404, "Not found.");
    }

    private void weather(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        if (!API_KEY.equals(query.get("appid"))) {
            respond(exchange, 401, "{\"cod\":401,\"message\":\"Invalid API key.\"}");
            return;
        }
        double lat = Double.parseDouble(query.get("lat"));
        double lon = Double.parseDouble(query.get("lon"));

        // name | latitude | longitude | condition code | description | temperature K | humidity % | wind m/s | clouds %
        File places = new File(folder, "places.txt");
        String[] place = (places.isFile() ? Files.readAllLines(places.toPath()) : List.<String>of()).stream()
                .filter(line -> !line.isBlank() && !line.startsWith("#"))
                .map(line -> line.trim().split("\\s*\\|\\s*"))
                .min(Comparator.comparingDouble(p -> Math.pow(Double.parseDouble(p[1]) - lat, 2) + Math.pow(Double.parseDouble(p[2]) - lon, 2)))
                .orElse(null);
        if (place == null) {
            respond(exchange, 404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
            return;
        }

        // Sunrise and sunset six hours either side of local solar noon
        long noon = Instant.now().truncatedTo(ChronoUnit.DAYS).getEpochSecond() + 43200 - (long) (lon * 240);
        double temperature = Double.parseDouble(place[5]);
        respond(exchange, 200, new Gson().toJson(Map.of(
                "coord", Map.of("lat", lat, "lon", lon),
                "weather", List.of(Map.of("id", Integer.parseInt(place[3]), "description", place[4])),
                "main", Map.of("temp", temperature, "feels_like", temperature, "humidity", Integer.parseInt(place[6])),
                "wind", Map.of("speed", Double.parseDouble(place[7])),
                "clouds", Map.of("all", Integer.parseInt(place[8])),
                "sys", Map.of("sunrise", noon - 21600, "sunset", noon + 21600),
                "name", place[0])));
    }

    /**
     * Sends a strike that happened now to every subscribed client.
     */
    public void strike(double lat, double lon) {
        strike(lat, lon, System.currentTimeMillis() * 1000000);
    }

    /**
     * @param time nanoseconds since the epoch
     */
    public void strike(double lat, double lon, long time) {
        broadcast(encode(new Gson().toJson(Map.of("time", time, "lat", lat, "lon", lon))), subscribers);
    }

    public int subscribers() {
        return subscribers.size();
    }

    /**
     * LZW: each code is one char, below 256 a literal, from 256 up an entry added one a step.
     */
    public static String encode(String text) {
        Map<String, Integer> dictionary = new HashMap<>();
        StringBuilder out = new StringBuilder();
        String word = "";
        for (char c : text.toCharArray()) {
            String next = word + c;
            if (word.isEmpty() || dictionary.containsKey(next)) {
                word = next;
            } else {
                out.append((char) (word.length() == 1 ? word.charAt(0) : dictionary.get(word)));
                dictionary.put(next, 256 + dictionary.size());
                word = String.valueOf(c);
            }
        }
        out.append((char) (word.length() == 1 ? word.charAt(0) : dictionary.get(word)));
        return out.toString();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        if (message.equals("{\"a\":111}")) subscribers.add(conn);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        subscribers.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }
}
