/*
 * The controller's rooms; GetRooms answers with a RoomsResult.
 */
package com.ralmefen.dispatch.requests;

public class RoomsRequest {
}
