/*
 * Asks for every heating zone of the controller; GetHeatingZones answers with a list of
 * HeatingZone.
 */
package com.ralmefen.dispatch.requests;

public class HeatingZonesRequest {
}
