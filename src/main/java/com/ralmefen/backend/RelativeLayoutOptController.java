/*
 * RelativeLayout that spreads the measuring of its RelativeLayoutOptChild children over delayed
 * layout passes. Children that are added join a queue and get this controller set on them. Every
 * request from a child re-queues it and restarts a 64 ms timer. When the timer fires,
 * requestLayout lets the first queued child measure. onLayout then drops every allowed child,
 * blocks it again and restarts the timer while the queue is not empty. Three children queued
 * together therefore measure on three passes, about 64 ms apart.
 */
package com.ralmefen.backend;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ralmefen.backend.app.BaseApplication;

import java.util.Iterator;
import java.util.LinkedList;

public class RelativeLayoutOptController extends RelativeLayout {

	public static boolean debugLogging = false;

	Handler handler = new Handler();
	LinkedList<RelativeLayoutOptChild> childrenToMeasure = new LinkedList<RelativeLayoutOptChild>();

	public RelativeLayoutOptController(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		addListeners();
	}

	final Runnable measureRunnable = new Runnable() {
		@Override
		public void run()
		{
			requestLayoutDelayed();
		}
	};

	protected void addListeners()
	{
		setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child)
			{
				handleChildAdded(child);
			}

			@Override
			public void onChildViewRemoved(View parent, View child)
			{
				handleChildRemoved(child);
			}
		});

		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout()
			{
				if (debugLogging) BaseApplication.logDebug("controller, @@@@@@@@@@@@@@@@@@@@@@@@@@ onGlobalLayout ");
			}
		});
	}

	public boolean handleChildAdded(View view)
	{
		if (view instanceof RelativeLayoutOptChild) {
			if (debugLogging) BaseApplication.logDebug("controller, onChildViewAdded");
			RelativeLayoutOptChild child = (RelativeLayoutOptChild)view;
			addLayoutToMeasure(child);
			// New children arrive with allowMeasuring true, so the first layout pass measures them
			// and then drops them from the queue.
			child.controller = this;
			return true;
		}
		return false;
	}

	public boolean handleChildRemoved(View view)
	{
		if (view instanceof RelativeLayoutOptChild) {
			if (debugLogging) BaseApplication.logDebug("controller, onChildViewRemoved");
			removeLayoutFromMeasure((RelativeLayoutOptChild)view);
			return true;
		}
		return false;
	}

	public void addLayoutToMeasure(RelativeLayoutOptChild child)
	{
		if (debugLogging) BaseApplication.logDebug("controller, +++addingLayoutToMeasure");
		// The contains check keeps each child queued only once, however often it asks.
		if (!childrenToMeasure.contains(child)) childrenToMeasure.add(child);
		scheduleMeasure();
	}

	public void removeLayoutFromMeasure(RelativeLayoutOptChild child)
	{
		if (debugLogging) BaseApplication.logDebug("controller, ---removingLayoutToMeasure");
		childrenToMeasure.remove(child);
		// A detached child loses its controller and goes back to measuring normally.
		child.controller = null;
		child.allowMeasuring = true;
	}

	public void scheduleMeasure()
	{
		int sdkVersion = Build.VERSION.SDK_INT;
		if (childrenToMeasure.size() > 0) {
			// Removing the pending runnable first means repeated calls only push the single pass
			// back by another 64 ms.
			this.removeCallbacks(measureRunnable);
			this.postDelayed(measureRunnable, 64);
		}
	}

	public void requestLayoutDelayed()
	{
		requestLayout();
	}

	/**
	 * Incremented by the children's onMeasure and read only for debug logging.
	 */
	int measureCount = 0;
	int ignoredMeasureCount = 0;

	@Override
	public void requestLayout()
	{
		// May be called from the super constructor before the list is initialized
		if (childrenToMeasure != null && childrenToMeasure.size() > 0) {
			childrenToMeasure.get(0).allowMeasuring = true;
			childrenToMeasure.get(0).forceLayout();
		}
		super.requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if (debugLogging) {
			BaseApplication.logDebug("controller, onLayout; measures: " + measureCount +
					", ignoredMeasures: " + ignoredMeasureCount +
					"; viewsToMeasure: " + childrenToMeasure.size());
		}
		// Finished children are dropped before scheduling, so the timer restarts only for children
		// still waiting.
		dropMeasuredChildren();
		scheduleMeasure();
		super.onLayout(changed, l, t, r, b);
	}

	public void dropMeasuredChildren()
	{
		for (Iterator<RelativeLayoutOptChild> it = childrenToMeasure.iterator(); it.hasNext(); ) {
			RelativeLayoutOptChild child = it.next();
			// A child with allowMeasuring true has had its pass. It leaves the queue and stays
			// blocked until requestLayout makes it first in line again.
			if (child.allowMeasuring) {
				it.remove();
				child.allowMeasuring = false;
			}
		}
	}
}
