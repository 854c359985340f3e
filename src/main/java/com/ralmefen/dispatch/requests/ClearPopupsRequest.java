/*
 * Clears every popup on the controller; built by PopupRequestFactory.createClearAll.
 */
package com.ralmefen.dispatch.requests;

public class ClearPopupsRequest {
}
