/*
 * Horizontal camera list whose adapter and lifecycle are handled by a CameraListController, and
 * which shares touches with an enclosing layout. A one-shot layout listener marks the controller
 * ready after the first layout pass. onInterceptTouchEvent stops the parent from taking over while
 * a finger is down. On release it claims the gesture if the finger moved beyond the touch slop, so
 * a drag is not delivered to a child as a tap.
 */
package com.ralmefen.tablet.customViews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.customViews.CameraListView;
import com.ralmefen.backend.customViews.HorizontalListView;
import com.ralmefen.backend.customViews.TouchForwardingLayout;
import com.ralmefen.backend.helpers.UiUtils;

import java.util.concurrent.ExecutorService;

@SuppressLint("UseSparseArrays")
public class CustomLayoutListView extends HorizontalListView implements App2.BackendLifecycle {
	public CameraListController adapterHelper = null;
	Activity activity = null;
	ViewGroup parentLayout = null;
	float downX = 0;
	float downY = 0;

	public CustomLayoutListView(App2 activity, CameraListView.OnCameraClickListener listener, ViewGroup parentLayout, ExecutorService executor) {
		super(activity);

		this.activity = activity;
		this.parentLayout = parentLayout;
		adapterHelper = new CameraListController(activity, this, listener, parentLayout, CameraListController.ViewMode.NORMAL, executor);
		
		setAdapter(adapterHelper.adapter);
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			@SuppressWarnings("deprecation")
			public void onGlobalLayout() {
				// Removed on its first call, so ready is set once.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				adapterHelper.ready = true;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Raw screen coordinates, so the later slop check is not affected by the list
			// scrolling under the finger.
			this.downX = event.getRawX();
			this.downY = event.getRawY();
			if (parentLayout != null) {
				// Keeps the parent from intercepting until this gesture ends.
				parentLayout.requestDisallowInterceptTouchEvent(true);
			}
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL
				|| event.getAction() == MotionEvent.ACTION_UP) {
			if (parentLayout != null) {
				parentLayout.requestDisallowInterceptTouchEvent(false);
				if (parentLayout instanceof TouchForwardingLayout)
					((TouchForwardingLayout) parentLayout).dispatchTouchEnd(event);
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				int viewThreshold = ViewConfiguration.get(activity).getScaledTouchSlop();
				// Returning true on the up event takes it from the children, which Android then
				// sends a cancel instead, so a moved finger does not count as a click.
				if (UiUtils.isDistanceBeyond(viewThreshold, downX, downY,
						event.getRawX(), event.getRawY())) {
					return true;
				}
			}
		}
		// Taps and moves within the slop stay with the children.
		return false;
	}

	@Override
	public void onResume() {
		adapterHelper.onResume();
	}

	@Override
	public void onPause() {
		adapterHelper.onPause();
	}

	public void setCustomLayout(int layoutId) {
		adapterHelper.setLayoutResId(layoutId);
	}
}
