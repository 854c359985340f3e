/*
 * Asks the controller how far its update has got; GetUpdateProgress answers with the status.
 */
package com.ralmefen.dispatch.requests;

public class UpdateProgressRequest {
}
