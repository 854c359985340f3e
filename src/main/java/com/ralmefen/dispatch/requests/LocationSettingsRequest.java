/*
 * The home's location settings (currency, default sensors); GetLocationSettings answers with a DefaultSettings.
 */
package com.ralmefen.dispatch.requests;

public class LocationSettingsRequest {
}
