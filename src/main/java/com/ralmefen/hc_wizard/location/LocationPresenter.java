/*
 * Drives the wizard's location screen. It first centres the map on a fixed default point, then
 * follows device location fixes and map taps, keeping one selected point and turning each point
 * into an address for the view. submitLocation dispatches the selected coordinates as a
 * SaveLocationAction. On success it reloads the wizard status from the flow state and navigates
 * on; failures hide progress and show the location error. Every view call goes through getView(),
 * so onViewAttached and initialize need an attached view. Calling initialize before submitLocation
 * guarantees a selection, since without one submit only shows the error.
 */
package com.ralmefen.hc_wizard.location;

import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.location.AddressCallback;
import com.ralmefen.backend.location.LocationListener;
import com.ralmefen.dispatch.actions.SaveLocationAction;
import com.ralmefen.dispatch.results.WizardStatus;
import com.ralmefen.flow.TagHolder;
import com.ralmefen.hc_wizard.state.WizardState;
import com.ralmefen.mvp.BasePresenter;
import com.google.android.gms.maps.model.LatLng;

public class LocationPresenter extends BasePresenter<LocationModel, LocationContract.View> {

    //Default initial location - Poznan.
    private static final LatLng DEFAULT_LOCATION = new LatLng(52.408773, 16.934310);

    /**
     * Point the map was last centred on: first DEFAULT_LOCATION, then each device fix.
     */
    private LatLng currentLocation;
    /**
     * Point that submitLocation saves; every fix and every map tap replaces it, whichever came
     * last, and it is null only before initialize runs.
     */
    private LatLng selectedLocation;

    @Override
    protected void onViewAttached() {
        getView().setupMap();
        getView().setupListeners();
    }

    public void submitLocation() {
        getView().showProgress();
        if(selectedLocation != null) {
            // Latitude and longitude are copied into the action as doubles at dispatch time, so a
            // tap arriving while the request is in flight does not change what gets saved.
            ServiceLocator.getInstance().getDispatcher().dispatch(new SaveLocationAction(selectedLocation.latitude, selectedLocation.longitude), new ApiCallback<ApiResult, ApiError>() {
                @Override
                public void onSuccess(ApiResult data) {
                    // Progress stays visible here; finishWizard hides it once the status load
                    // ends.
                    finishWizard();
                }

                @Override
                public void onFailure(ApiError error) {
                    getView().hideProgress();
                    showError();
                }
            });
        } else {
            showError();
        }
    }

    /**
     * Reloads the wizard status after a successful save; the flow state must be a WizardState or
     * the cast throws ClassCastException.
     */
    private void finishWizard() {
        ((WizardState) flow.getCondition()).loadStatus(new WizardState.StatusCallback() {
            @Override
            public void onStatusLoaded(WizardStatus holder) {
                getView().hideProgress();
                // WizardRouter handles this tag by choosing the next screen from the freshly
                // loaded status.
                flow.handleTag(new TagHolder("USER_HC_LOCATION_CONFIGURATION_FINISH"));
            }

            @Override
            public void onError() {
                getView().hideProgress();
                showError();
            }

            @Override
            public void onAborted() {
                getView().hideProgress();
                // An aborted status load ends the whole flow instead of showing an error.
                flow.finish();
            }
        });
    }

    private void showError() {
        getView().showLocationError();
    }

    /**
     * The default point is shown and selected synchronously before any fix can arrive, so saving
     * is possible even if no location is ever obtained.
     */
    public void initialize() {
        showDefaultLocation();
        startLocationUpdates();
    }

    private void showDefaultLocation() {
        currentLocation = DEFAULT_LOCATION;
        getView().showLocation(currentLocation);
        // With only the default point known, the view's my-location feature is switched off;
        // nothing in this class switches it back on.
        getView().setMyLocationEnabled(false);
        updateSelectedLocation(currentLocation);
        requestAddress(currentLocation, address -> displayAddress(address));
    }

    private void displayAddress(String address) {
        getView().showAddress(address);
    }

    /**
     * Each fix replaces the selection, so a fix that arrives after a map tap discards the tapped
     * point.
     */
    public void startLocationUpdates() {
        ServiceLocator.getInstance().getLocationProvider().requestLocation(new LocationListener() {
            @Override
            public void onLocationChanged(double latitude, double longitude) {
                BaseApplication.logCustom("GOOGLE_MAP", "onLocationChanged");
                currentLocation = new LatLng(latitude, longitude);

                updateSelectedLocation(currentLocation);
                getView().showLocation(currentLocation);
                updateSelectedLocation(currentLocation);
                // Inside this anonymous listener, showAddress resolves to the listener's own
                // method below. Fix addresses therefore go to showCurrentAddress, while taps and
                // the default point use the view's showAddress.
                requestAddress(selectedLocation, address -> showAddress(address));
            }

            private void showAddress(String current){
                getView().showCurrentAddress(current);
            }

            @Override
            public void onGpsNotAvailable() {
                BaseApplication.logCustom("GOOGLE_MAP", "onGpsNotAvailable");
                getView().showGpsNotAvailable();
            }

            @Override
            public void onGpsAvailableButLastLocationEmpty() {
                BaseApplication.logCustom("GOOGLE_MAP", "onGpsAvailableButLastLocationEmpty");
            }
        });
    }

    /**
     * Every selection change, including the default, enables saving; nothing here disables it
     * again.
     */
    private void updateSelectedLocation(LatLng location) {
        selectedLocation = location;
        getView().enableSaveButton();
    }

    /**
     * The parameter shadows the field, so callers pass the point explicitly; a null point throws
     * NullPointerException before the geocoder is reached.
     */
    private void requestAddress(LatLng selectedLocation, AddressCallback callback) {
        ServiceLocator.getInstance().getGeocoderProvider().getAddress(callback, selectedLocation.latitude, selectedLocation.longitude);
    }

    /**
     * Map taps replace the selection and refresh the address but leave currentLocation and the map
     * centre unchanged.
     */
    public void onLocationPicked(LatLng latLng) {
        updateSelectedLocation(latLng);
        requestAddress(selectedLocation, address -> showAddress(address));
    }

    private void showAddress(String address) {
        getView().showAddress(address);
    }
}
