/*
 * Latitude and longitude, normalized into [-90, 90) and [-180, 180).
 */
package eu.m724.wtapi.object;

public class Coordinates {
    public double latitude;
    public double longitude;

    public Coordinates(double latitude, double longitude) {
        this.latitude = (((latitude + 90) % 180) + 180) % 180 - 90;
        // The extra + 360 makes Java's signed remainder non-negative: for 190, (190 + 180) % 360 =
        // 10, then 370 % 360 = 10, and minus 180 gives -170.
        this.longitude = (((longitude + 180) % 360) + 360) % 360 - 180;
    }
}
