/*
 * Sets up a hidden, transparent web view with JavaScript on, software rendering, zoom disabled and
 * every link opened in the same view. It keeps energyRoomIds as a comma-separated list of the
 * rooms whose hasEnergyDevice() is true, rebuilt from the shared HomeCenterState groups on each
 * updateEnergyRoomIds call.
 */
package com.ralmefen.tablet.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.model.Room;

@Deprecated
@SuppressLint({ "SetJavaScriptEnabled", "UseValueOf" })
public class EnergyRoomsWebView extends WebView
{
	String energyRoomIds = "";
	
	public EnergyRoomsWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.INVISIBLE);
		
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		this.getSettings().setJavaScriptEnabled(true);
		
        setBackgroundColor(0);
        
        this.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this view
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        
	        this.getSettings().setBuiltInZoomControls(false);
	        this.getSettings().setSupportZoom(false);
            getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		this.setInitialScale(100);
	}
	
	// Collects the ids of rooms that contain energy devices as a comma separated list
	public void updateEnergyRoomIds() {
		
		energyRoomIds = "";
		for(int i=0; i<HomeCenterState.getInstance().getGroupsById().size(); i++)
		{
			// Every group value is cast to Room, so getGroupsById() must hold only Room entries or
			// a ClassCastException is thrown.
			Room z = HomeCenterState.getInstance().getGroupsById().valueAt(i);
			if(z.hasEnergyDevice())
			{
				BaseApplication.ignoreChartLog("pokoj z energia: " + z.getName() + " ID: " + z.getRoomId());
				energyRoomIds += z.getRoomId() + ",";
			}
		}
		// Drops the single trailing comma left by the loop; for rooms 3 and 7 the string goes from
		// "3,7," to "3,7", and with no energy rooms it stays empty.
		if(energyRoomIds.length()>0 && energyRoomIds.charAt(energyRoomIds.length()-1) == ',')
			energyRoomIds = energyRoomIds.substring(0, energyRoomIds.length()-1);		
	}

}
