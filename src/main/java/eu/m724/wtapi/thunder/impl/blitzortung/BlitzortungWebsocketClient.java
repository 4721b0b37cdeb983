/*
 * Streams lightning strikes from Blitzortung websocket servers into a BlitzortungProvider. After
 * opening, it sends one fixed message. Each incoming text is decompressed by decode, parsed for
 * time, lat and lon, and passed to submitStrike. On close or error, it moves to the next of three
 * server URIs and asks the provider to schedule a reconnect.
 */
package eu.m724.wtapi.thunder.impl.blitzortung;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import eu.m724.wtapi.object.Coordinates;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

class BlitzortungWebsocketClient extends WebSocketClient {
    BlitzortungProvider blitzortungProvider;

    private static URI[] uris = {
            URI.create("wss://ws1.blitzortung.org/"),
            URI.create("wss://ws7.blitzortung.org/"),
            URI.create("wss://ws8.blitzortung.org/"),
    };

    /**
     * Only ever incremented; taken modulo the array length it cycles 1, 2, 0, 1 through the URIs.
     */
    private int currentUri = 0;

    public BlitzortungWebsocketClient(BlitzortungProvider blitzortungProvider) {
        super(uris[0]);
        this.blitzortungProvider = blitzortungProvider;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        send("{\"a\":111}");
    }

    // LZW-style decompression of an incoming message
    public static String decode(String input) {
        Map<Integer, String> dictionary = new HashMap<>();
        char[] chars = input.toCharArray();
        String character = String.valueOf(chars[0]);
        String previous = character;
        List<String> result = new ArrayList<>();
        result.add(character);
        int dictSize = 256;
        int nextCode = dictSize;

        for (int i = 1; i < chars.length; i++) {
            int code = chars[i];
            String entry;
            if (dictSize > code) {
                entry = String.valueOf(chars[i]);
            } else {
                // A code not yet in the dictionary is the entry being defined by this very step,
                // so it is rebuilt as previous plus previous's first character.
                entry = dictionary.getOrDefault(code, previous + character);
            }
            result.add(entry);
            character = String.valueOf(entry.charAt(0));
            // Each step adds one entry. With input "ab" followed by code 256, the first step
            // stores 256="ab"; the second emits "ab" and stores 257="ba", giving "abab".
            dictionary.put(nextCode++, previous + character);
            previous = entry;
        }

        return String.join("", result);
    }

    @Override
    public void onMessage(String message) {
        // Only JSON syntax errors are dropped silently; an empty message or a missing field throws
        // out of this method.
        try {
            JsonObject json = JsonParser.parseString(decode(message)).getAsJsonObject();
            // The time is divided by 1,000,000 to match the System.currentTimeMillis() clock that
            // the provider compares it with.
            long time = json.getAsJsonPrimitive("time").getAsLong() / 1000000;
            double lat = json.getAsJsonPrimitive("lat").getAsDouble();
            double lon = json.getAsJsonPrimitive("lon").getAsDouble();
            Coordinates coordinates = new Coordinates(lat, lon);

            blitzortungProvider.submitStrike(coordinates, time);
        } catch(JsonSyntaxException e) {}
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        System.out.printf("%s Closed: %d %s\n", uri, code, reason);
        // reconnect() reuses the library's uri field, so assigning it here switches the server for
        // the next attempt.
        uri = uris[++currentUri % uris.length];
        blitzortungProvider.reconnect();
    }

    @Override
    public void onError(Exception ex) {
        uri = uris[++currentUri % uris.length];
        blitzortungProvider.reconnect();
    }
}
