package eu.m724.realweather.updater.metadata;

import com.google.gson.Gson;

import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.bukkit.plugin.Plugin;

public class MetadataRetriever {

/**
 * The plugin's own version string, used as the path segment for the current version's metadata.
 */
private String version;
private String channel;
private CompletableFuture<VersionMetadata> currentMetadataCached = null;

public MetadataRetriever(Plugin plugin, String channel) {
	this.version = plugin.getDescription().getVersion();
	this.channel = channel;
}

/**
 * Fetch metadata of specified version
 * @param version complete version, like 2.0.0-beta1
 * @return metadata of specified version, failing with MetadataServerException on a non-200 response
 */
private CompletableFuture<VersionMetadata> getMetadataOf(String version) {
	// The path is channel/version/meta-v1.json; "latest" as version resolves to the channel's
	// newest metadata file.
	String url = String.format("https://git.example/project/realweather-metadata/raw/branch/master/data/%s/%s/%s", channel, version, "meta-v1.json");

	HttpRequest request = HttpRequest.newBuilder()
			.uri(URI.create(url))
			.header("User-Agent", "rwu/1")
			.build();

	// A new HttpClient is built per request; redirects are followed and the system default proxy
	// is used.
	CompletableFuture<HttpResponse<String>> responseFuture = HttpClient.newBuilder()
			.followRedirects(HttpClient.Redirect.NORMAL)
			.proxy(ProxySelector.getDefault())
			.build()
			.sendAsync(request, HttpResponse.BodyHandlers.ofString());

	return responseFuture.thenApply(response -> {
		// Wrapping in CompletionException makes join surface it with the MetadataServerException
		// as the direct cause, which callers rely on.
		if (response.statusCode() != 200) throw new CompletionException(new MetadataServerException(response.statusCode()));
		// The spec field is final with an initializer, so Gson's value for it is not what the
		// object reports.
		return new Gson().fromJson(response.body(), VersionMetadata.class);
    });
}

/**
 * Retrieve names of all available channels
 * @return list of channel names, failing with MetadataServerException on a non-200 response
 */
public CompletableFuture<List<String>> getChannels() {
	String url = "https://git.example/project/realweather-metadata/raw/branch/master/data/channels.txt";

	HttpRequest request = HttpRequest.newBuilder()
			.uri(URI.create(url))
			.header("User-Agent", "rwu/1")
			.build();

	CompletableFuture<HttpResponse<String>> responseFuture = HttpClient.newBuilder()
			.followRedirects(HttpClient.Redirect.NORMAL)
			.proxy(ProxySelector.getDefault())
			.build()
			.sendAsync(request, HttpResponse.BodyHandlers.ofString());

	return responseFuture.thenApply(response -> {
		if (response.statusCode() != 200) throw new CompletionException(new MetadataServerException(response.statusCode()));
		// One channel name per line of the text file; a trailing empty line would not appear as an
		// extra entry.
		return response.body().lines().toList();
	});
}

/**
 * Fetch metadata of latest version in channel
 */
public CompletableFuture<VersionMetadata> getLatestVersionMetadata() {
	return getVersionMetadata("latest");
}

/**
 * Fetch metadata of current version, cached after the first call that does not fail
 */
public CompletableFuture<VersionMetadata> getCurrentVersionMetadata() {
	// Caches the future itself; a failed fetch is made again at the next call.
	if (currentMetadataCached == null || currentMetadataCached.isCompletedExceptionally()) currentMetadataCached = getVersionMetadata(version);
	return currentMetadataCached;
}

/**
 * @param version complete or latest
 */
public CompletableFuture<VersionMetadata> getVersionMetadata(String version) {
	return getMetadataOf(version);
}

}
