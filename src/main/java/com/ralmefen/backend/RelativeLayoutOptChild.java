/*
 * RelativeLayout that, when placed under a RelativeLayoutOptController, lets that controller
 * decide when it really measures. Its requestLayout registers it with the controller. Its
 * onMeasure skips real measuring while allowMeasuring is false, and every pass is counted in one
 * of the controller's two counters.
 */
package com.ralmefen.backend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ralmefen.backend.app.BaseApplication;

public class RelativeLayoutOptChild extends RelativeLayout {

	/**
	 * Set by the controller when this view is added to it and cleared on removal; while it is
	 * null, measuring always runs normally.
	 */
	public RelativeLayoutOptController controller;
	public boolean allowMeasuring = true;

	public RelativeLayoutOptChild(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		addLayoutListener();
	}

	protected void addLayoutListener()
	{
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout()
			{
				if (RelativeLayoutOptController.debugLogging) BaseApplication.logDebug("child, @@@@@ onGlobalLayout");
			}
		});
	}

	public static RelativeLayoutOptController findController(View view)
	{
		ViewParent parent = view.getParent();
		// Walks up the ancestors until a controller is found; reaching the top of the hierarchy
		// returns null.
		while (!(parent instanceof RelativeLayoutOptController)) {
			if (parent == null) return null;
			parent = parent.getParent();
		}
		return (RelativeLayoutOptController)parent;
	}

	@Override
	public void requestLayout()
	{
		if (RelativeLayoutOptController.debugLogging) BaseApplication.logDebug("child, requestLayout: " + getId());
		// Queues this view with the controller before the normal request, so the controller's
		// delayed pass can pick it up.
		if (controller != null) controller.addLayoutToMeasure(this);
		super.requestLayout();
	}

	@Override
	protected void onMeasure(int widthMesaureSpec, int heightMesaureSpec)
	{
		if (RelativeLayoutOptController.debugLogging) {
			BaseApplication.logDebug("child, onMeasure: " + getId() +
					", allowMeasuring: " + allowMeasuring +
					"; (controller is " + (controller == null ? "null)" : "not null)"));
		}
		if (!allowMeasuring && controller != null) {
			if (controller != null) controller.ignoredMeasureCount++;
			// Reports the incoming spec values as its measured size without measuring its
			// children.
			setMeasuredDimension(widthMesaureSpec, heightMesaureSpec);
		} else {
			if (controller != null) controller.measureCount++;
			super.onMeasure(widthMesaureSpec, heightMesaureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if (RelativeLayoutOptController.debugLogging) BaseApplication.logDebug("child, onLayout: " + getId());
		super.onLayout(changed, l, t, r, b);
	}
}
