/*
 * Push service whose only customisation is naming MainActivity as its main activity class.
 */
package com.ralmefen.tablet.api;

import com.ralmefen.backend.api.push.BasePushService;
import com.ralmefen.tablet.MainActivity;

public class MessagingService extends BasePushService {
    @Override
    protected Class getMainActivityClass() {
        return MainActivity.class;
    }
}
