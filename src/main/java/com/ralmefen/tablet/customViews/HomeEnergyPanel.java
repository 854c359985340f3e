/*
 * Wraps the home screen's energy area: a bubble button showing current power and a chart view,
 * both looked up by id in the constructor. Callers refresh the chart, update the bubble text and
 * toggle the bubble's visibility with online state.
 */
package com.ralmefen.tablet.customViews;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.Connectivity;
import com.ralmefen.tablet.R;

/**
 * Holds the energy panel of the home screen.
 * Energy panel includes energy chart and bubble button.
 */
public class HomeEnergyPanel {

    com.ralmefen.backend.App2 app;

    Button bubbleButton;

    ChartEnergyOnHomePage energyChart;

    public HomeEnergyPanel(com.ralmefen.backend.App2 app, ViewGroup rootView) {
        this.app = app;

        bubbleButton = (Button) rootView.findViewById(R.id.buttonHomeEnergyBubble);
        energyChart = (ChartEnergyOnHomePage) rootView.findViewById(R.id.webviewEnergyHome);
    }

    /**
     * Refresh energy chart on home page.
     */
    public void refreshEnergyChart() {
        BaseApplication.logCustom("DURI", "SR ControlEnergyChartOnHomePage refreshEnergyChart");
        // Reloads the chart view with the current energy rooms.
        energyChart.updateEnergyRoomIds();
    }

    /**
     * Update bubble button. Retrieves new value and updates the text of bubble button.
     */
    public void updateBubble() {
        if (!Connectivity.isConnected()) {
            bubbleButton.setVisibility(View.GONE);
        }
         // The text is the total consumption with a W suffix, so 350 becomes 350W.
         // updateBubble only hides the button and never shows it again; updateBubbleVisibility
         // does that.
         bubbleButton.setText(HomeCenterState.getInstance().getApiClient().getTotalConsumption() + "W");
    }

    /**
     * Updates the bubble visibility depending on the network connectivity.
     */
    public void updateBubbleVisibility() {
        if (Connectivity.isConnected()) {
            bubbleButton.setVisibility(View.VISIBLE);
        } else {
            bubbleButton.setVisibility(View.GONE);
        }
    }
}
