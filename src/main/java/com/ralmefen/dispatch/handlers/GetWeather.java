/*
 * Reads the weather the controller reports into a Weather.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.model.Weather;
import com.ralmefen.dispatch.requests.WeatherRequest;
import com.ralmefen.network.http.HttpClient;

import org.json.JSONObject;

/**
 * Fixed-path read; the WeatherRequest is not consulted.
 */
public class GetWeather extends GetJson<WeatherRequest, Weather> {

    public GetWeather(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    public Class<WeatherRequest> getRequestClass() {
        return WeatherRequest.class;
    }

    @Override
    protected String buildPath(WeatherRequest request) {
        // Every call uses the same path.
        return "/api/weather";
    }

    @Override
    protected Weather parse(String rawContent) throws Exception {
        // The body must be a single JSON object, or the JSONObject constructor throws; field
        // handling is left to Weather.parseWeather.
        return Weather.parseWeather(new JSONObject(rawContent));
    }
}
