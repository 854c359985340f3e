/*
 * Asks the cloud for the controllers registered to the signed-in account; GetDevices answers with
 * a list of RemoteHc.
 */
package com.ralmefen.dispatch.requests;

public class DevicesRequest {
}
