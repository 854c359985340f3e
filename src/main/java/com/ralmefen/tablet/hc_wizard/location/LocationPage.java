/*
 * Tablet location step. The shared base fragment runs the map, address search and current-location
 * views through the ids given here. This class hides the hint and the search while the soft
 * keyboard is shown and brings them back when it hides. If the base inflation left the hint view
 * unset, it is looked up after inflation and starts out invisible.
 */
package com.ralmefen.tablet.hc_wizard.location;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmefen.backend.customViews.HintView;
import com.ralmefen.hc_wizard.location.BaseLocationFragment;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.hc_wizard.setup.ConfigurationStatusFragment;

public class LocationPage extends BaseLocationFragment {

    /**
     * The hint and the search are hidden together, and onKeyboardClosed shows both again, so the
     * two always change in step.
     */
    @Override
    public void onKeyboardShown(int height) {
        setHintVisible(false);
        setSearchVisible(false);
    }

    /**
     * GONE is used rather than INVISIBLE, so the container gives up its layout space while the
     * keyboard is up.
     */
    private void setHintVisible(boolean visible) {
        hintContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onKeyboardClosed() {
        setHintVisible(true);
        setSearchVisible(true);
    }

    @Override
    protected void inflateBody(LayoutInflater inflater, ViewGroup root) {
        super.inflateBody(inflater, root);

        // The lookup happens only when the base inflation did not assign hintView. The view starts
        // INVISIBLE, which keeps its space in the layout, unlike the GONE container.
        if (hintView == null) {
            hintView = (HintView) rootView.findViewById(getHintId());
            hintView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public String getNextFragmentName() {
        return ConfigurationStatusFragment.class.getCanonicalName();
    }

    @Override
    public int getListItemLayoutId() {
        return R.layout.wizard_location_autocomplete_list_item;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.body_location;
    }

    @Override
    protected int getMapId() {
        return R.id.map;
    }

    @Override
    protected int getNextButtonId() {
        return R.id.nextButton;
    }

    @Override
    protected int getCurrentLocationId() {
        return R.id.useCurrentLocation;
    }

    @Override
    protected int getHintId() {
        return R.id.hint;
    }

    @Override
    protected int getAddressId() {
        return R.id.address;
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.wizard_bg_1;
    }
}
