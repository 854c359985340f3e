/*
 * The controller's devices with their properties; GetHcDevices answers with the Device models.
 */
package com.ralmefen.dispatch.requests;

public class HcDevicesRequest {
}
