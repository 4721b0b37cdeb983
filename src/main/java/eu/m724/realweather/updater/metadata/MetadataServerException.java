/*
 * Carries the HTTP status code of a metadata response other than 200, so callers can tell 4xx from
 * 5xx.
 */
package eu.m724.realweather.updater.metadata;

public class MetadataServerException extends Exception {

private int statusCode;

public MetadataServerException(int statusCode) {
	this.statusCode = statusCode;
}

public int getStatusCode() {
	return statusCode;
}

private static final long serialVersionUID = -782470406494196579L;

}
