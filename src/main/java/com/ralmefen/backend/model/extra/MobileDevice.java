/*
 * A phone or tablet registered with the HC to receive its notifications.
 */
package com.ralmefen.backend.model.extra;

import com.ralmefen.backend.model.Device;

public class MobileDevice extends Device {
}
