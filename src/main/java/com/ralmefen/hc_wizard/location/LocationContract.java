/*
 * The location step: a map with the chosen point, the address of that point and of the tablet's
 * own position, and the errors of locating and saving.
 */
package com.ralmefen.hc_wizard.location;

import com.google.android.gms.maps.model.LatLng;
import com.ralmefen.hc_wizard.WizardView;

public class LocationContract {

    public interface View extends WizardView {
        void setupMap();

        void setupListeners();

        void showProgress();

        void hideProgress();

        void showLocationError();

        void showLocation(LatLng location);

        void setMyLocationEnabled(boolean enabled);

        void showAddress(String address);

        void showCurrentAddress(String address);

        void showGpsNotAvailable();

        void enableSaveButton();
    }
}
