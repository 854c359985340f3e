/*
 * FrameLayout that drops requestLayout calls, both its own and those passed up from children,
 * unless propagateRequestLayout is set; forceRequestLayout lets one request through.
 */
package com.ralmefen.backend;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FrameLayoutStopper extends FrameLayout {

	private boolean propagateRequestLayout = false;

	public FrameLayoutStopper(Context context, AttributeSet attrs)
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

	public void forceRequestLayout()
	{
		// The flag is restored right afterwards, so later requests behave as they did before the call.
		boolean previous = propagateRequestLayout;
		propagateRequestLayout = true;
		requestLayout();
		propagateRequestLayout = previous;
	}

	@Override
	public void requestLayout()
	{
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
