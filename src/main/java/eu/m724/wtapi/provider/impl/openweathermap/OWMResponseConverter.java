/*
 * Turns a parsed OpenWeatherMap current-weather JSON object into a Weather. convert reads the
 * numeric id of the first "weather" element and maps it through one switch onto thunderstorm,
 * rain, drizzle, snow and sleet severities and a shower flag. It then copies position,
 * temperatures, wind, humidity, cloudiness, sun times, city and description from fixed paths. Only
 * the wind gust is treated as optional; any other absent or mistyped field makes a lookup or
 * dereference throw, and no Weather is returned.
 */
package eu.m724.wtapi.provider.impl.openweathermap;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import eu.m724.wtapi.object.Coordinates;
import eu.m724.wtapi.object.Severity;
import eu.m724.wtapi.object.Weather;

/**
 * Holds no state; its one method is package-private and is called by OpenWeatherMapProvider once a
 * response has status 200.
 */
public class OWMResponseConverter {
    static Weather convert(JsonObject json) {
        Weather weather = new Weather();
        // Only the first condition in the "weather" array is read; any further conditions in the
        // same response are ignored.
        int conditionCode = json.getAsJsonArray("weather").get(0).getAsJsonObject().getAsJsonPrimitive("id").getAsInt();

        // Each case sets only the fields its condition implies. An id with no case, for example
        // 800, leaves every severity and shower as the new Weather had them, and the rest of the
        // method still runs.
        switch(conditionCode) {
            // For ids 200 to 202 the thunderstorm and rain severities rise together: LIGHT,
            // MODERATE, HEAVY.
            case 200:
                weather.thunderstormSeverity = Severity.LIGHT;
                weather.rainSeverity = Severity.LIGHT;
                break;
            case 201:
                weather.thunderstormSeverity = Severity.MODERATE;
                weather.rainSeverity = Severity.MODERATE;
                break;
            case 202:
                weather.thunderstormSeverity = Severity.HEAVY;
                weather.rainSeverity = Severity.HEAVY;
                break;
            case 210:
                weather.thunderstormSeverity = Severity.LIGHT;
                break;
            case 211:
                weather.thunderstormSeverity = Severity.MODERATE;
                break;
            case 212:
                weather.thunderstormSeverity = Severity.HEAVY;
                break;
            case 221:
                weather.thunderstormSeverity = Severity.MODERATE;
                break;
            case 230:
                weather.thunderstormSeverity = Severity.LIGHT;
                weather.drizzleSeverity = Severity.LIGHT;
                break;
            case 231:
                weather.thunderstormSeverity = Severity.MODERATE;
                weather.drizzleSeverity = Severity.MODERATE;
                break;
            case 232:
                weather.thunderstormSeverity = Severity.HEAVY;
                weather.drizzleSeverity = Severity.HEAVY;
                break;
            case 300:
                weather.drizzleSeverity = Severity.LIGHT;
                break;
            case 301:
                weather.drizzleSeverity = Severity.MODERATE;
                break;
            case 302:
                weather.drizzleSeverity = Severity.HEAVY;
                break;
            case 310:
                weather.drizzleSeverity = Severity.LIGHT;
                break;
            case 311:
                weather.drizzleSeverity = Severity.MODERATE;
                break;
            case 312:
                weather.drizzleSeverity = Severity.HEAVY;
                break;
            // 313 and 314 set rain and drizzle to the same level and mark a shower; 321 below
            // marks a shower with drizzle only.
            case 313:
                weather.rainSeverity = Severity.MODERATE;
                weather.drizzleSeverity = Severity.MODERATE;
                weather.shower = true;
                break;
            case 314:
                weather.rainSeverity = Severity.HEAVY;
                weather.drizzleSeverity = Severity.HEAVY;
                weather.shower = true;
                break;
            case 321:
                weather.drizzleSeverity = Severity.MODERATE;
                weather.shower = true;
                break;
            case 500:
                weather.rainSeverity = Severity.LIGHT;
                break;
            case 501:
                weather.rainSeverity = Severity.MODERATE;
                break;
            case 502:
                weather.rainSeverity = Severity.HEAVY;
                break;
            // 503 and 504 map to HEAVY like 502, so these three ids can't be told apart after
            // conversion.
            case 503:
                weather.rainSeverity = Severity.HEAVY;
                break;
            case 504:
                weather.rainSeverity = Severity.HEAVY;
                break;
            case 511:
                weather.rainSeverity = Severity.MODERATE;
                break;
            case 520:
                weather.rainSeverity = Severity.LIGHT;
                weather.shower = true;
                break;
            case 521:
                weather.rainSeverity = Severity.MODERATE;
                weather.shower = true;
                break;
            case 522:
                weather.rainSeverity = Severity.HEAVY;
                weather.shower = true;
                break;
            case 531:
                weather.rainSeverity = Severity.MODERATE;
                weather.shower = true;
                break;
            case 600:
                weather.snowSeverity = Severity.LIGHT;
                break;
            case 601:
                weather.snowSeverity = Severity.MODERATE;
                break;
            case 602:
                weather.snowSeverity = Severity.HEAVY;
                break;
            // 611 sets sleet without a shower, while 612 and 613 add the shower flag at LIGHT and
            // MODERATE.
            case 611:
                weather.sleetSeverity = Severity.MODERATE;
                break;
            case 612:
                weather.sleetSeverity = Severity.LIGHT;
                weather.shower = true;
                break;
            case 613:
                weather.sleetSeverity = Severity.MODERATE;
                weather.shower = true;
                break;
            case 615:
                weather.rainSeverity = Severity.LIGHT;
                weather.snowSeverity = Severity.LIGHT;
                break;
            case 616:
                weather.rainSeverity = Severity.MODERATE;
                weather.snowSeverity = Severity.MODERATE;
                break;
            // 620 to 622 mirror 520 to 522 for snow: the same severity ladder, with shower set.
            case 620:
                weather.snowSeverity = Severity.LIGHT;
                weather.shower = true;
                break;
            case 621:
                weather.snowSeverity = Severity.MODERATE;
                weather.shower = true;
                break;
            case 622:
                weather.snowSeverity = Severity.HEAVY;
                weather.shower = true;
                break;
        }

        // Coordinates come from the response's coord object, so they are the position the service
        // reports rather than the values placed in the request.
        weather.coordinates = new Coordinates(json.getAsJsonObject("coord").getAsJsonPrimitive("lat").getAsDouble(), json.getAsJsonObject("coord").getAsJsonPrimitive("lon").getAsDouble());
        // Temperatures are stored as the service sends them; the request adds no units parameter
        // and nothing is converted here.
        weather.temperature = json.getAsJsonObject("main").getAsJsonPrimitive("temp").getAsFloat();
        weather.temperatureApparent = json.getAsJsonObject("main").getAsJsonPrimitive("feels_like").getAsFloat();
        weather.windSpeed = json.getAsJsonObject("wind").getAsJsonPrimitive("speed").getAsFloat();

        // gust is optional in the response
        JsonPrimitive gust = json.getAsJsonObject("wind").getAsJsonPrimitive("gust");
        // Without a gust value, windGust keeps whatever the new Weather gave it.
        if(gust != null)
            weather.windGust = gust.getAsFloat();
        // Percent values are scaled to fractions: humidity 65 becomes 0.65 and clouds 40 become
        // 0.4. The float divisor avoids integer division, which would give 0.
        weather.humidity = json.getAsJsonObject("main").getAsJsonPrimitive("humidity").getAsInt() / 100f;
        weather.cloudiness = json.getAsJsonObject("clouds").getAsJsonPrimitive("all").getAsInt() / 100f;

        // Sunrise and sunset are copied as raw long values with no unit conversion.
        weather.sunrise = json.getAsJsonObject("sys").getAsJsonPrimitive("sunrise").getAsLong();
        weather.sunset = json.getAsJsonObject("sys").getAsJsonPrimitive("sunset").getAsLong();
        weather.city = json.getAsJsonPrimitive("name").getAsString();
        // The description comes from the same first "weather" element as the condition id, so it
        // always belongs to the case chosen above.
        weather.description = json.getAsJsonArray("weather").get(0).getAsJsonObject().getAsJsonPrimitive("description").getAsString();

        return weather;
    }
}
