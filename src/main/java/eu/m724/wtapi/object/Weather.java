/*
 * A plain data holder for one weather reading, filled in by a provider.
 */
package eu.m724.wtapi.object;

public class Weather {
    public Coordinates coordinates;
    
    /**
     * A null severity means that kind of precipitation is absent, and isRaining, isThundering and
     * isSnowing only test for non-null.
     */
    public Severity rainSeverity;
    public Severity thunderstormSeverity;
    public Severity snowSeverity;
    public Severity sleetSeverity;
    public Severity drizzleSeverity;
    public boolean shower;
    
    public float temperature;
    public float temperatureApparent;
    public float windSpeed;
    public float windGust;
    public float humidity;
    public float cloudiness;

    public long sunrise;
    public long sunset;

    public String city;
    public String description;

    public boolean isRaining() {
        return rainSeverity != null;
    }
    public boolean isThundering() {
        return thunderstormSeverity != null;
    }
    public boolean isSnowing() {
        return snowSeverity != null;
    }
}
