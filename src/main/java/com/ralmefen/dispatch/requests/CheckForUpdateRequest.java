/*
 * Asks the controller for its update state; CheckForUpdate answers with an UpdateInfo.
 */
package com.ralmefen.dispatch.requests;

public class CheckForUpdateRequest {
}
