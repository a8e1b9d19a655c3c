// Stand-in for the AMap (Gaode) search SDK, which the registry does not serve. The search service
// is outside and not reachable here: POI and input-tip searches find nothing (code 1000, empty),
// reverse geocoding and weather report the network error code; the query values are kept as given.
package com.amap.api.services.weather;

public class LocalWeatherForecastResult {
    private final LocalWeatherForecast forecast = new LocalWeatherForecast();

    public LocalWeatherForecastResult(WeatherSearchQuery query) {
    }

    public LocalWeatherForecast getForecastResult() { return forecast; }
}
