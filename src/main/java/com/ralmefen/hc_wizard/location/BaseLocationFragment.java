/*
 * Base of the location step; the subclass names its layout, views and background. The map shows
 * the chosen point, and a tap on it chooses another; the address field shows the address of the
 * chosen point and offers the addresses seen so far. "Use current location" follows the tablet's
 * position again, and next saves the chosen point.
 */
package com.ralmefen.hc_wizard.location;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralmefen.backend.R;
import com.ralmefen.backend.customViews.HintView;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.BaseWizardFragment;
import com.ralmefen.locator.ServiceLocator;

public abstract class BaseLocationFragment extends BaseWizardFragment implements LocationContract.View {

    /**
     * Zoom level the camera moves to whenever showLocation centres the map.
     */
    static final float ZOOM = 15;

    protected ViewGroup hintContainer;
    protected HintView hintView;

    private MapView mapView;
    private GoogleMap map;
    private View nextButton;
    private View currentLocationButton;
    private AutoCompleteTextView addressView;
    private ArrayAdapter<String> addresses;

    @Override
    protected void initPresenter(SubFlow subFlow) {
        // The presenter comes from the service locator and gets a new LocationModel and the
        // sub-flow before it is used.
        presenter = ServiceLocator.getInstance().get(LocationPresenter.class);
        presenter().setModel(new LocationModel());
        presenter().setFlow(subFlow);
    }

    /**
     * Narrows the base class's presenter field to the location presenter.
     */
    private LocationPresenter presenter() {
        return (LocationPresenter) presenter;
    }

    @Override
    protected void inflateBody(LayoutInflater inflater, ViewGroup body) {
        inflater.inflate(getLayoutId(), body);
        rootView.setBackgroundResource(getBackgroundResId());
        mapView = (MapView) body.findViewById(getMapId());
        // MapView needs its lifecycle passed on: onCreate here before getMapAsync, then onResume,
        // onPause and onDestroy further down.
        mapView.onCreate(null);
        nextButton = body.findViewById(getNextButtonId());
        // Next stays disabled until the presenter calls enableSaveButton.
        nextButton.setEnabled(false);
        currentLocationButton = body.findViewById(getCurrentLocationId());
        addressView = (AutoCompleteTextView) body.findViewById(getAddressId());
        addresses = new ArrayAdapter<>(getActivity(), getListItemLayoutId());
        addressView.setAdapter(addresses);
        // The hint container is looked up in the whole root view, while the other views come from
        // the inflated body.
        hintContainer = (ViewGroup) rootView.findViewById(R.id.hintContainer);
        hintView = (HintView) body.findViewById(getHintId());
    }

    @Override
    public void setupMap() {
        // map stays null until this callback runs, so showLocation and setMyLocationEnabled ignore
        // any call made before then.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap readyMap) {
                map = readyMap;
                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng point) {
                        // A tap replaces any marker with one at the tapped point before the
                        // presenter is told of it.
                        map.clear();
                        map.addMarker(new MarkerOptions().position(point));
                        presenter().onLocationPicked(point);
                    }
                });
                // The presenter starts only once the map is ready, so the first location it shows
                // can be drawn.
                presenter().initialize();
            }
        });
    }

    @Override
    public void setupListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter().submitLocation();
            }
        });
        currentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter().startLocationUpdates();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // The map view is paused before the base class pauses, and destroyed together with the
        // fragment's view.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void showProgress() {
        showLoading(R.string.location_saving);
    }

    @Override
    public void hideProgress() {
        hideLoading();
    }

    @Override
    public void showLocationError() {
        showHud(R.string.hud_title_error, R.string.location_error);
    }

    @Override
    public void showGpsNotAvailable() {
        showHud(R.string.hud_title_error, R.string.location_gps_not_available);
    }

    @Override
    public void showLocation(LatLng location) {
        if (map != null) {
            // Moves the camera to the point at ZOOM, then clears the map so that only this point
            // carries a marker.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, ZOOM));
            map.clear();
            map.addMarker(new MarkerOptions().position(location));
        }
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        if (map != null) {
            map.setMyLocationEnabled(enabled);
        }
    }

    @Override
    public void showAddress(String address) {
        addressView.setText(address);
        // setText on an AutoCompleteTextView can open the suggestion list, so it is closed again
        // at once.
        addressView.dismissDropDown();
        remember(address);
    }

    @Override
    public void showCurrentAddress(String address) {
        // The tablet's own address is handled exactly like a chosen one, so it also joins the
        // suggestions.
        showAddress(address);
    }

    private void remember(String address) {
        // Adds each non-null address once. Showing the same address twice keeps a single entry in
        // the suggestions.
        if (address != null && addresses.getPosition(address) < 0) {
            addresses.add(address);
        }
    }

    @Override
    public void enableSaveButton() {
        nextButton.setEnabled(true);
    }

    protected void setSearchVisible(boolean visible) {
        // GONE also frees the field's space in the layout.
        addressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showTitle() {
        titleView.setText(R.string.location_title);
    }

    @Override
    public void showSubtitle() {
        subtitleView.setText(R.string.location_subtitle);
    }

    @Override
    protected String getScreenName() {
        return "Wizard - Location";
    }

    /**
     * Layout of one entry in the address suggestion list.
     */
    public abstract int getListItemLayoutId();

    protected abstract int getLayoutId();

    protected abstract int getMapId();

    protected abstract int getNextButtonId();

    protected abstract int getCurrentLocationId();

    protected abstract int getHintId();

    protected abstract int getAddressId();

    /**
     * Resource set as the background of the root view.
     */
    protected abstract int getBackgroundResId();
}
