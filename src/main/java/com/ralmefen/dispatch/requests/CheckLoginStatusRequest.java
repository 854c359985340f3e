/*
 * Asks whether the controller accepts the system's login; it carries nothing, the handler reads
 * everything from the HcSystem.
 */
package com.ralmefen.dispatch.requests;

public class CheckLoginStatusRequest {
}
