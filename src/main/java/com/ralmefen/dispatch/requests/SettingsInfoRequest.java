/*
 * The controller's own data (serial, version, temperature unit, the user's rights); GetSettingsInfo answers with a ControllerInfo.
 */
package com.ralmefen.dispatch.requests;

public class SettingsInfoRequest {
}
