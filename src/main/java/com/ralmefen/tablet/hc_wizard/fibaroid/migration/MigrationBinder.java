package com.ralmefen.tablet.hc_wizard.fibaroid.migration;

import com.ralmefen.commons.views.ButtonStateHelper;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;

/**
 * Static setters write MigrationFragment's protected formHelper and client fields from outside the
 * fragment. Both must run before inflateBody and initPresenter read those fields.
 */
public final class MigrationBinder {

    public static void setFormHelper(MigrationFragment object, ButtonStateHelper formHelper) {
        object.formHelper = formHelper;
    }

    public static void setCommunication(MigrationFragment object, RalmefenIdClient communication) {
        object.communication = communication;
    }
}
