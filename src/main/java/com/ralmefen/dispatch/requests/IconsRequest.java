/*
 * The controller's icon sets; GetIcons answers with an IconsResult.
 */
package com.ralmefen.dispatch.requests;

public class IconsRequest {
}
