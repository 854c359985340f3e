/*
 * A snapping list view that owns a CameraListController, shows that controller's adapter with no
 * selector or dividers, and forwards resume and pause to the controller.
 */
package com.ralmefen.tablet.customViews;

import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.customViews.CameraListView;

import java.util.concurrent.ExecutorService;

@SuppressLint("UseSparseArrays")
public class CellListView extends RowSnapListView implements App2.BackendLifecycle {

	public CameraListController controller = null;

	public CellListView(App2 context, CameraListView.OnCameraClickListener listener, ViewGroup backgroundControl, CameraListController.ViewMode viewMode, ExecutorService imageProcessing) {
		super(context);
        // The controller is given this view, so it must exist before setAdapter reads its adapter.
        controller = new CameraListController(context, this, listener, backgroundControl, viewMode, imageProcessing);

		setSelector(android.R.color.transparent);
		setDivider(null);
		setDividerHeight(0);
		setAdapter(controller.adapter);

		// One-shot layout listener: it removes itself on the first layout pass and then marks the
		// controller ready.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        controller.ready = true;

                    }
				});

		setOnScrollListener(scrollListener);
	}

	@Override
	public void onResume() {
		controller.onResume();
	}

	@Override
	public void onPause() {
		controller.onPause();
	}
}
