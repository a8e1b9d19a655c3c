/*
 * Turns an AMap weather forecast reply into two MrdWeather entries, one for each of the first two
 * days, and passes the list to the WeatherForecastCallback given at construction.
 */
package com.solrerel.voice.network;

import com.amap.api.services.weather.LocalDayWeatherForecast;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.lorretra.sdk_mrd2019.bean.send.MrdWeather;

import java.util.ArrayList;
import java.util.List;

public final class WeatherSearchCallback implements WeatherSearch.OnWeatherSearchListener {
    public final LocationHelper.WeatherForecastCallback forecastCallback;

    public WeatherSearchCallback(LocationHelper.WeatherForecastCallback forecastCallback) {
        this.forecastCallback = forecastCallback;
    }

    @Override
    public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int rCode) {
        // 1000 is AMap's success code. Any other code returns without calling the callback.
        if (rCode != 1000) {
            return;
        }

        List localDayWeatherForecast = localWeatherForecastResult.getForecastResult().getWeatherForecast();
        ArrayList forecasts = new ArrayList();

        // Only the first two days are read, so the forecast must hold at least two entries.
        for(int day = 0; day < 2; ++day) {
            LocalDayWeatherForecast weatherForecast = (LocalDayWeatherForecast)localDayWeatherForecast.get(day);
            // Temperatures arrive as strings and must be whole numbers for parseInt.
            int dayTemp  = Integer.parseInt(weatherForecast.getDayTemp());
            int nightTemp = Integer.parseInt(weatherForecast.getNightTemp());
            // Negative temperatures are encoded as 128 + |t|
            if (dayTemp < 0) dayTemp = 128 - dayTemp;
            // Example: -5 becomes 133, and 20 stays 20.
            if (nightTemp < 0) nightTemp = 128 - nightTemp;
            forecasts.add(new MrdWeather(0, dayTemp, nightTemp, 255));
        }

        LocationHelper.WeatherForecastCallback callback = this.forecastCallback;
        if (callback != null) callback.onForecastResult(forecasts);
    }

    @Override
    public void onWeatherLiveSearched(LocalWeatherLiveResult localWeatherLiveResult, int rCode) {

    }

}
