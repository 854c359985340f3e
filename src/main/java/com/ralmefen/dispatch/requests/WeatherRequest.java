/*
 * The weather the controller reports; GetWeather answers with a Weather.
 */
package com.ralmefen.dispatch.requests;

public class WeatherRequest {
}
