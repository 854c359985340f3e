/*
 * Maps a WizardStatus to the fragment for its next unfinished step, looking up the step name in
 * FRAGMENT_NAMES. A null or completed status yields WizardSuccessFragment; a next step missing
 * from the map yields null.
 */
package com.ralmefen.hc_wizard.router;

import com.ralmefen.dispatch.results.WizardStatus;

import java.util.HashMap;
import java.util.Map;

public final class ResultFragmentResolver {

    private static final Map<String, String> FRAGMENT_NAMES = new HashMap<String, String>() {{
        put("localUser", "UserAccountUpdateFragment");
        put("localization", "LocationFragment");
        put("update", "UpdateRequiredFragment");
        put("hcname", "HcNameFragment");
        put("alarm", "AlarmConfigurationFragment");
        // A pending devices step also leads to the success screen.
        put("devices", "WizardSuccessFragment");
    }};

    public String fragmentNameFor(WizardStatus holder) {
        String fragmentName = "WizardSuccessFragment";
        if (holder != null && !holder.isCompleted()) {
            fragmentName = FRAGMENT_NAMES.get(holder.getNextStep());
        }
        return fragmentName;
    }
}
