/*
 * ListView whose requestLayout does nothing unless propagateRequestLayout has been set to true,
 * which it is not by default; callers toggle it through the setter.
 */
package com.ralmefen.backend;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewStopper extends ListView {

	private boolean propagateRequestLayout = false;

	public ListViewStopper(Context context, AttributeSet attrs)
	{

		super(context, attrs);
	}

	public boolean getPropagateRequestLayout()
	{
		return propagateRequestLayout;
	}

	public void setPropagateRequestLayout(boolean propagateRequestLayout)
	{
		this.propagateRequestLayout = propagateRequestLayout;
	}

	@Override
	public void requestLayout()
	{
		// While the flag is false, requests raised by this list or passed up from its children
		// stop here and never reach the parent.
		if (propagateRequestLayout) super.requestLayout();
	}

	@Override
	protected void onMeasure(int widthMesaureSpec, int heightMesaureSpec)
	{
		super.onMeasure(widthMesaureSpec, heightMesaureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
	}
}
