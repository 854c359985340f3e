/*
 * Shows one slot of a horizontal widget board: a container that holds a control's view, with a
 * frame image drawn over it. The frame shows an add or a remove drawable while the board is being
 * dragged or edited. The slot is 136dp wide times the widget's slot count, and bindWidget
 * recomputes that width whenever the widget changes. The owning WidgetBoardView moves slots with
 * slideTo and startDrag/endDrag, and asks the slot for a picker or a removal through onPanelClick.
 * Device updates reach the hosted control through onDevicesUpdated, unless pauseUpdates has
 * switched them off.
 */
package com.ralmefen.tablet.widgets;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.baseControls.BaseControl;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.tablet.R;

import java.util.List;

public class WidgetSlotView extends RelativeLayout implements DeviceUpdateListener {

    /**
     * Width in pixels, equal to 136dp times slots; both initViews and bindWidget keep this rule.
     */
    float size = 0;
    int slots = 1;
    WidgetBoardView board;

    Widget widget;

    BaseControl control;

    ImageView frameImage;

    /**
     * The x position this slot was last sent to by slideTo, recorded before any animation ends.
     */
    float offset = 0;

    /**
     * Read by the root's onInterceptTouchEvent, so it takes effect on the next touch without
     * rebinding listeners.
     */
    boolean dragging = false;

    boolean updatesEnabled = true;

    private RelativeLayout root;

    /**
     * initViews must run first, because bindWidget and setControl set layout params on root and
     * frameImage and add views to root.
     */
    public WidgetSlotView(Context context, WidgetBoardView widgetBoardView, BaseControl control, Widget widget) {
        super(context);
        board = widgetBoardView;
        initViews(control, widget);
        bindWidget(control, widget);
        setControl(control, widget);
    }

    /**
     * The destination is stored first, so the board can read the target position from
     * getOffsetForPosition while the 330 ms animation is still running; with a null interpolator
     * the move is immediate.
     */
    public void slideTo(float dest, TimeInterpolator interpolator) {
        setOffsetForPosition(dest);
        if (interpolator != null) {
            animate().translationX(dest).setDuration(330).setInterpolator(interpolator).start();
        } else {
            setX(dest);
        }
    }

    public float getOffsetForPosition() {
        return offset;
    }

    public void setOffsetForPosition(final float offset) {
        this.offset = offset;
    }

    public void startDrag() {
        dragging = true;

        frameImage.setVisibility(VISIBLE);
    }

    /**
     * Cancelling first stops a pending slide or scale animation from changing the view after the
     * drag has ended.
     */
    public void endDrag() {
        animate().cancel();
        dragging = false;

        frameImage.setVisibility(GONE);
    }

    public void liftWidget() {
        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.GESTURE, Analytics.AnalyticsAction.WIDGET_DRAGGING, "");
        animate().scaleX(0.95f).scaleY(0.95f).setDuration(330).setInterpolator(new BounceInterpolator()).start();
    }

    public void dropWidget() {
        animate().scaleX(1).scaleY(1).setDuration(330).setInterpolator(new BounceInterpolator()).start();
    }

    /**
     * With a null control only the widget field and the background change; slots, size and the
     * root's children stay as they were.
     */
    public void setControl(BaseControl control, Widget widget) {
        this.widget = widget;

        if (control != null) {
            bindWidget(control, widget);

            // bindWidget has just stored the control, so this.control is the argument and is not
            // null here.
            getRoot().addView(this.control.getConvertView());
            attachLongClick(this.control.getConvertView());
            if (this.control.getConvertView() instanceof ViewGroup) {
                attachLongClickToTree(this.control.getConvertView());
            }
        }

        updateBackground();
    }

    public ViewGroup getControl() {
        return control;
    }

    public boolean isEmpty() {
        return control == null;
    }

    /**
     * An empty slot asks the board for a widget picker, and a filled slot is cleared, so a tap
     * means add or remove depending on state.
     */
    public void onPanelClick() {
        if (control == null) {
            board.showWidgetPicker(this);
        } else {
            removeControl();
        }
    }

    public void removeControl() {
        // Read before bindWidget(null, null) resets the slot count to 1, so the board relays out
        // only when a widget wider than one slot shrinks.
        boolean needToAnimate = getSlots() > 1;

        if (control != null) {
            control.onHidden();

            control = null;
        }

        getRoot().removeAllViews();

        System.gc();

        bindWidget(null, null);

        if (needToAnimate) {
            board.animateLayout();
        }

        updateBackground();
    }

    /**
     * Returns a fresh count from the current widget, for example 3 for WHATSUP_3, rather than the
     * cached slots field.
     */
    public float getSlots() {
        return WidgetHelper.getWidgetSize(widget);
    }

    public RelativeLayout getRoot() {
        return root;
    }

    /**
     * A null widget gives 1 slot through getWidgetSize, so a cleared slot always goes back to
     * single width.
     */
    private void bindWidget(BaseControl control, Widget widget) {
        this.control = control;
        this.widget = widget;
        slots = WidgetHelper.getWidgetSize(this.widget);
        size = UiUtils.dpToPx(getContext(), 136) * slots;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)getSize(), LayoutParams.MATCH_PARENT);

        root.setLayoutParams(layoutParams);
        frameImage.setLayoutParams(layoutParams);
    }

    private void updateBackground() {
        if (control == null) {
            frameImage.setBackgroundResource(R.drawable.add_panel);
        } else {
            frameImage.setBackgroundResource(R.drawable.remove_panel);
        }
    }

    public float getSize() {
        return size;
    }

    /**
     * The instanceof test is false for a null control, so an empty slot ignores updates.
     */
    @Override
    public void onDevicesUpdated(List<Integer> ids) {
        if (!updatesEnabled) {
            return;
        }

        if (control instanceof BaseControl) {
            control.onDevicesUpdated(ids);
        }
    }

    public void pauseUpdates() {
        BaseApplication.ignoreHcLog("UPDATES STOP");
        updatesEnabled = false;
        if (control != null) {
            control.disableUpdates();
        }
    }

    /**
     * Besides re-enabling updates, refreshSpecialTypes lets the control catch up on whatever
     * changed while it was paused.
     */
    public void resumeUpdates() {
        BaseApplication.ignoreHcLog("UPDATES START");
        updatesEnabled = true;
        if (control != null) {
            control.enableUpdates();
            control.refreshSpecialTypes();
        }
    }

    private void initViews(BaseControl control, Widget widget) {
        size = UiUtils.dpToPx(getContext(), 136);
        slots = 1;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) getSize(), LayoutParams.MATCH_PARENT);

        // While a drag is in progress, this anonymous subclass takes every touch itself, so the
        // hosted control's buttons and seekbars do not fire.
        root = new RelativeLayout(getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // While dragging, the slot swallows touches so the control underneath does not react
                if (dragging) {
                    return true;
                }
                return super.onInterceptTouchEvent(ev);
            }
        };

        root.setLayoutParams(layoutParams);

        addView(root);

        // Added after root, so the frame is drawn on top of the control.
        frameImage = new ImageView(getContext());
        LayoutParams frameParams = new LayoutParams((int) getSize(), LayoutParams.MATCH_PARENT);
        addView(frameImage, frameParams);
    }

    /**
     * Walks the view tree below the control depth first and gives every clickable view the
     * listener, so a long press on a button of the control can start edit mode too. Views that
     * are not clickable are left alone: a long click listener would make them take the touches
     * that the control's root handles.
     */
    protected void attachLongClickToTree(ViewGroup control) {
        for (int i = 0; i < control.getChildCount(); i++) {
            View child = control.getChildAt(i);
            if (child instanceof ViewGroup) {
                attachLongClickToTree((ViewGroup) child);
            }
            if (child.isClickable()) {
                attachLongClick(child);
            }
        }

    }

    /**
     * Returning false leaves the long click unconsumed; the seekbar branch returns true, so those
     * views use up the long press.
     */
    protected void attachLongClick(View anyView) {
        // Seekbars consume long clicks so that sliding them does not enter edit mode
        if (anyView.getId() != R.id.controlSeekbarImage && anyView.getId() != R.id.controlSeekbar) {
            anyView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A listener on the board takes priority; without one, the board switches
                    // itself into edit mode.
                    if (board.listener != null) {
                        board.listener.enterEditMode(true);
                    } else {
                        board.enterEditMode(true);
                    }
                    Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.GESTURE, Analytics.AnalyticsAction.EDIT_HOME_SCREEN_WIDGET, "enable");
                    return false;
                }
            });
        } else {
            anyView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
    }
}
