/*
 * The controller's scenes; GetScenes answers with a ScenesResult.
 */
package com.ralmefen.dispatch.requests;

public class ScenesRequest {
}
