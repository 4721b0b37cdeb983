/*
 * Holds one version's metadata parsed from JSON; getFormattedDate shows timestamp, read as epoch
 * milliseconds, as day.month.
 */
package eu.m724.realweather.updater.metadata;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VersionMetadata {

public final int spec = 1;
public int id;
public long timestamp;
public String label;
public String file;
public String sha256;

public String getFormattedDate() {
	return new SimpleDateFormat("dd.MM").format(new Date(timestamp));
}

}
