/*
 * Horizontal strip of widget slots that the user reorders and fills while in edit mode. initialize
 * must run first, because it sets the activity, slot count and content width that the rest relies
 * on. In edit mode, widgetTouchListener picks the touched slot and arms a long press;
 * boardTouchListener then drags the slot, swaps it with neighbours in the shared widgets list, or
 * clicks it. Outside edit mode, a long press on the board enters edit mode. Entering pads the
 * strip with empty slots and packs it from the left; leaving drops the empties, centres the rest
 * and saves their order after a delay.
 */
package com.ralmefen.tablet.widgets;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.baseControls.BaseControl;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsAction;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.customViews.ControlFactory2;
import com.ralmefen.tablet.dialogs.AddWidgetDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WidgetBoardView extends RelativeLayout implements App2.BackendLifecycle, DeviceUpdateListener, WidgetBoardListener {

    /**
     * Optional. Hidden on entering edit mode, shown again on leaving it, and resized to the
     * widgets' total width by arrangeWidgets.
     */
    RoofImage roofImage;
    private RelativeLayout container;
    /**
     * Runs the delayed long-press runnables. It is created with the board, so it posts to the
     * looper of the constructing thread.
     */
    final Handler handler = new Handler();
    protected MainActivity activity;
    /**
     * Slot under the current edit-mode touch: widgetTouchListener sets it on down and
     * boardTouchListener clears it on up. While it is non-null in edit mode, board touches drive
     * dragging and clicking instead of the board long press.
     */
    WidgetSlotView draggedWidget;
    /**
     * Hold time in ms before a touch counts as a long press, for both slot dragging and entering
     * edit mode. It is static, so every board shares it.
     */
    public static int longPressDelay = 400;
    /**
     * Board width in pixels (slotCount times 136 dp, set in initialize). It bounds drag movement
     * and sets the centring margin in arrangeWidgets.
     */
    protected int contentWidth;
    /**
     * Slots in on-screen order, empty ones included. Drag swaps reorder this list, and
     * collectWidgets turns list indexes into sort orders.
     */
    public List<WidgetSlotView> widgets = new ArrayList<>();
    protected boolean editMode = false;
    /**
     * True from the long press until the board sees the up event; moves only slide the widget
     * while this is set.
     */
    protected boolean dragging = false;
    protected LayoutInflater inflater;
    /**
     * When set, the board long press and the delayed save go to this listener instead of this
     * board; drag and change events are forwarded whenever it is non-null.
     */
    WidgetBoardListener listener = null;
    /**
     * When false, enterEditMode does nothing and exitEditMode never animates.
     */
    private boolean editable = true;
    /**
     * Capacity in single-size slot units, compared against countSlots when placing and padding.
     */
    protected int slotCount;
    protected UiUtils.WidgetType sizeProvider;

    public WidgetBoardView(Context context, WidgetBoardListener _drawerListener, UiUtils.WidgetType sizeProvider) {
        super(context);
        listener = _drawerListener;
        this.sizeProvider = sizeProvider;
    }

    /**
     * Every event is passed to this view's own onTouchEvent, and false is returned, so children
     * are never cut off from the gesture.
     */
    @Override public boolean onInterceptTouchEvent(MotionEvent event) {
        onTouchEvent(event);
        return false;
    }

    public int getMaxWidth() {
        return contentWidth;
    }

    /**
     * Stops updates on every slot before detaching all child views; the widgets list itself is
     * left as it is.
     */
    @Override public void destroy() {
        pauseWidgets();
        removeAllViews();
    }

    public void pauseWidgets() {

        if (widgets == null)
            return;

        for (WidgetSlotView widget : widgets) {
            widget.pauseUpdates();
        }
    }

    /**
     * Sets activity
     *
     * @param parActivity Must not be null!
     */
    public void initialize(MainActivity parActivity) {
        activity = parActivity;
        // Number of single-size slots for the size variant given at construction.
        slotCount = WidgetHelper.getItemsPerPage(sizeProvider);
        inflater = activity.getLayoutInflater();

        // The board is its own container, so addView and removeView on container or on this act on
        // the same children.
        container = this;

        container.setOnTouchListener(boardTouchListener);

        // Example: slotCount 5 gives the pixel width of 680 dp.
        contentWidth = UiUtils.dpToPx(activity, 136) * slotCount;
    }


    @Override public void onDevicesUpdated(List<Integer> _devices) {
        // Each slot receives the full changed-id list and decides for itself whether it is
        // affected.
        for (WidgetSlotView widget : widgets) {
            widget.onDevicesUpdated(_devices);
        }
    }

    @Override public void onResume() {
        // On resume, slot updates restart before each lifecycle-aware control resumes; onPause
        // runs the same two steps in reverse order.
        resumeWidgets();

        for (WidgetSlotView widget : widgets) {
            if (widget.control instanceof App2.BackendLifecycle) {
                ((App2.BackendLifecycle) widget.control).onResume();
            }
        }
    }

    public void resumeWidgets() {
        if (widgets == null)
            return;

        for (WidgetSlotView widget : widgets) {
            widget.resumeUpdates();
        }
    }

    @Override public void onPause() {
        for (WidgetSlotView widget : widgets) {
            if (widget.control instanceof App2.BackendLifecycle) {
                ((App2.BackendLifecycle) widget.control).onPause();
            }
        }

        pauseWidgets();
    }

    public void setWidgets(List<Widget> parWidgets) {
        // Replaces the list without detaching views already on the board.
        widgets = new ArrayList<>(parWidgets.size());

        for (Widget w : parWidgets) {
            BaseApplication.ignoreNetLog("ADD WIDGET: " + w.toString());
            // Each widget is inserted at index 0, so the board ends up holding parWidgets in
            // reverse order.
            WidgetSlotView view = addWidget(0, w);

            // The control is built into the slot's root view and bound together with its
            // description.
            view.setControl(ControlFactory2.createWidgetControl(activity, inflater, null, view.getRoot(), w), w);
        }

        // Leaving edit mode centres the slots and, after the delay, saves them, which rewrites
        // every sortOrder from the new positions.
        exitEditMode(true);
    }

    /**
     * A null position appends; otherwise the slot is inserted at that index in both the list and
     * the container, keeping the two in the same order.
     */
    public WidgetSlotView addWidget(Integer position, Widget parWidgetDescription) {
        WidgetSlotView widgetSlot = new WidgetSlotView(getContext(), this, null, parWidgetDescription);
        if (position == null) {
            widgets.add(widgetSlot);
            container.addView(widgetSlot);
        } else {
            widgets.add(position, widgetSlot);
            container.addView(widgetSlot, position);
        }

        widgetSlot.setOnTouchListener(widgetTouchListener);
        // Puts the new slot into the same startDrag state that enterEditMode applies to every
        // slot, then repacks all slots from the left.
        widgetSlot.startDrag();
        layoutWidgets(null);

        return widgetSlot;
    }

    /*
     * In edit mode this listener handles dragging and clicks of the touched widget,
     * otherwise it detects a long press on the board to enable edit mode
     */
    View.OnTouchListener boardTouchListener = new View.OnTouchListener() {
        @Override public boolean onTouch(View v, MotionEvent m) {
            // Taken only once widgetTouchListener has already chosen draggedWidget on the same
            // down event.
            if (editMode && draggedWidget != null) {
                switch (m.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Board-local x of the down; later moves are measured from it.
                        dragStartX = m.getX();
                        BaseApplication.ignoreNetLog("DOWN cont: " + dragStartX);
                        return true;

                    case MotionEvent.ACTION_UP:
                        // Any up cancels a pending long press. The gesture then ends either as a
                        // drop, if dragging started, or as a click, if the finger stayed within
                        // slop.
                        handler.removeCallbacks(widgetLongPress);
                        if (dragging) {
                            finishDrag(m);
                        } else {
                            if (clickAllowed) {
                                draggedWidget.onPanelClick();
                            }
                        }

                        // Resets the per-gesture state so the next down starts clean.
                        draggedWidget = null;
                        dragging = false;
                        clickAllowed = true;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
                        // Leaving the slop, measured in raw coordinates from the widget down,
                        // rules out both the click and the long press.
                        if (UiUtils.isDistanceBeyond(touchSlop, downRawX, downRawY, m.getRawX(), m.getRawY())) {
                            clickAllowed = false;
                            handler.removeCallbacks(widgetLongPress);
                        }

                        if (dragging) {
                            // Only after the long press has fired does the finger position move
                            // the widget.
                            currentX = m.getX();
                            swapDraggedWidget();
                        }

                        break;

                    default:
                        // Other actions, such as cancel, also drop the widget back to its resting
                        // offset.
                        handler.removeCallbacks(widgetLongPress);
                        finishDrag(m);
                        draggedWidget = null;
                        dragging = false;
                        clickAllowed = true;
                        break;
                }
            } else {
                // Touches outside a slot drag go to board long-press detection and are always
                // consumed.
                handleBoardTouch(m);
                return true;
            }
            // Up and move events are reported unconsumed; only the edit-mode down and every
            // board-only event return true.
            return false;
        }

    };
    /**
     * Raw screen coordinates of the last down, so the slop test does not shift while the touched
     * view moves.
     */
    float downRawX = 0, downRawY = 0;

    boolean touchMoved = false;

    /**
     * Cleared once a move leaves the slop; an up then performs no click.
     */
    boolean clickAllowed = true;

    float downX = 0;
    /**
     * dragStartX and currentX are board-local x of the down and of the latest move;
     * dragStartOffset is the dragged slot's resting offset at the down. swapDraggedWidget adds the
     * finger travel to that offset.
     */
    float dragStartX = 0, currentX = 0, upX = 0, dragStartOffset = -1;

    /*
     * In edit mode this listener starts long press detection on the touched widget
     */
    View.OnTouchListener widgetTouchListener = new View.OnTouchListener() {

        @Override public boolean onTouch(View v, MotionEvent m) {

            // Outside edit mode, slot touches pass straight through to normal handling.
            if (!editMode) {
                return false;
            }

            switch (m.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Arms the drag long press; boardTouchListener cancels it on up or when a move
                    // leaves the slop.
                    handler.postDelayed(widgetLongPress, longPressDelay);
                    downX = m.getX();

                    BaseApplication.ignoreNetLog("W DOWN: offset:" + downX);
                    // Recording the slot here, while returning false, lets the board's listener
                    // take over the rest of the gesture with draggedWidget already known.
                    draggedWidget = (WidgetSlotView) v;

                    // Resting offset at the down; the drag position is computed from it, not from
                    // the slot's current x.
                    dragStartOffset = draggedWidget.getOffsetForPosition();

                    touchMoved = false;

                    downRawX = m.getRawX();
                    downRawY = m.getRawY();

                    return false;

                case MotionEvent.ACTION_UP:
                    return false;

                case MotionEvent.ACTION_MOVE:
                    return false;

                default:
                    return false;
            }
        }
    };

/************************************************************* <DRAG handling> *************************************************************/

    /*
     * Moves the dragged item and swaps it with its neighbour once passed
     */
    private boolean swapDraggedWidget() {
        // Example: offset 100, down at x 50 and finger now at 200 give a drag position of 250.
        float currentDragPosition = currentX - dragStartX + dragStartOffset;
        if (draggedWidget != null) {
            // The view follows the finger, clamped to the board; the swap tests use the unclamped
            // position.
            moveView(draggedWidget, currentDragPosition);

            float newX = draggedWidget.getOffsetForPosition();

            // This local currentX is the dragged slot's resting offset, not the finger x held in
            // the field of the same name.
            float currentX = draggedWidget.getOffsetForPosition();

            // Right when the drag position is past the slot's resting offset, left otherwise,
            // equal included.
            boolean direction = currentDragPosition > currentX;

            WidgetSlotView destinationView;

            int currentIndex = widgets.indexOf(draggedWidget), destIndex = -1;

            if (direction) {
                BaseApplication.ignoreNetLog("RIGHT");
                // The last slot cannot pass anything to its right, and the first cannot pass
                // anything to its left.
                if (currentIndex == widgets.size() - 1)
                    return false;

                destIndex = currentIndex + 1;
                BaseApplication.ignoreNetLog("RIGHT passing: " + destIndex);
                destinationView = widgets.get(destIndex);
            } else {
                BaseApplication.ignoreNetLog("LEFT");
                if (currentIndex <= 0)
                    return false;

                destIndex = currentIndex - 1;
                BaseApplication.ignoreNetLog("LEFT passing: " + destIndex);
                destinationView = widgets.get(destIndex);
            }

            if (destinationView == null)
                return false;

            float destinationViewOffset = destinationView.getOffsetForPosition();

            boolean currentPos = false;

            // A right swap happens once the dragged slot's right edge passes the neighbour's right
            // edge. Example: neighbour at 100 with size 100, dragged size 100; the swap occurs
            // once the position exceeds 100.
            if (direction && (currentDragPosition > destinationViewOffset + destinationView.getSize() - draggedWidget.getSize())) {
                BaseApplication.ignoreNetLog("MIJAM R !!!");
                currentPos = true;
            } else if (!direction && (currentDragPosition < destinationViewOffset)) {
                BaseApplication.ignoreNetLog("MIJAM L !!!");
                currentPos = true;
            }
            ;

            if (currentPos) {
                BaseApplication.ignoreNetLog("SWAP !!!");
                // The list swap is what reorders the saved order; the views only animate to match.
                Collections.swap(widgets, currentIndex, destIndex);
                if (direction) {
                    // Right swap: the neighbour takes the dragged slot's old offset. Example: old
                    // offset 0, neighbour size 100; the neighbour slides to 0 and the new resting
                    // offset becomes 100.
                    destinationView.slideTo(currentX, new BounceInterpolator());
                    draggedWidget.setOffsetForPosition(currentX + destinationView.getSize());
                } else {
                    // Left swap: the neighbour is shifted so that its right edge lands where the
                    // dragged slot's right edge was. The dragged slot rests one neighbour width
                    // further left.
                    destinationView.slideTo(currentX - (destinationView.getSize() - draggedWidget.getSize()), new BounceInterpolator());
                    draggedWidget.setOffsetForPosition(currentX - destinationView.getSize());
                }
            }
        }

        // The result is always false.
        return false;
    }

    /*
     * Moves the view horizontally, kept within the board width
     */
    private void moveView(View parView, float parX) {

        if (parView != null) {
            // Keeps the view fully inside the content width. Example: width 544 with a 136 px view
            // clamps x to the range 0 to 408.
            float width = contentWidth - ((WidgetSlotView) parView).getWidth();

            float x = 0f;
            if (parX < x) {
                x = 0f;
            } else if (parX > width) {
                x = width;
            } else {
                x = parX;
            }
            parView.setX(x);
        }
    }

    /**
     * Notifies the listener, then raises the slot above its siblings so it draws over them while
     * dragged.
     */
    private void onLongPress() {
        onDragStart();
        dragging = true;
        container.bringChildToFront(draggedWidget);
        container.requestLayout();
        container.invalidate();
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

        // Vibrates for 500 ms; a missing vibrator service is not checked.
        vibrator.vibrate(500);

        playSoundEffect(SoundEffectConstants.CLICK);

        draggedWidget.liftWidget();
    }

    /**
     * Fires longPressDelay ms after a slot down, unless a cancel removes it first; it acts only if
     * the board is still in edit mode.
     */
    Runnable widgetLongPress = new Runnable() {
        @Override public void run() {
            if (editMode) {
                BaseApplication.ignoreNetLog("LongPress");
                onLongPress();
            }
        }
    };

    /*
     * Finish dragging (animate dragged widget back to its position)
     */
    private void finishDrag(MotionEvent m) {
        // upX is recorded only for logging.
        upX = m.getX();
        BaseApplication.ignoreNetLog("UP cont: " + upX);

        if (draggedWidget != null) {
            // The widget returns to its resting offset, which swaps may have changed during the
            // drag.
            final float targetXPos = draggedWidget.getOffsetForPosition();
            draggedWidget.slideTo(targetXPos, new BounceInterpolator());
            draggedWidget.dropWidget();
            onDragEnd();
        }
    }

    /************************************************************* </DRAG handling> *************************************************************/

    /************************************************************* <Edit mode> *************************************************************/

    /*
     * Set edit mode
     */
    @Override public void enterEditMode(boolean animate) {
        // Does nothing if the board is already editing or is locked.
        if (isEditMode() || !editable) {
            return;
        }
        if (roofImage != null) {
            roofImage.hide();
        }
        for (WidgetSlotView widgetSlotView : widgets) {
            widgetSlotView.startDrag();
        }

        // Empty slots are appended first so that stackWidgets packs them together with the
        // widgets. editMode is set last, so touches during this setup still follow non-edit
        // handling.
        layoutEmptySlots(animate);
        stackWidgets(animate);
        editMode = true;
    }

    @Override
    public boolean isEditMode() {
        return editMode;
    }

    /*
     * Removes all empty widget slots and sets up non editable widgets
     */
    @Override public void exitEditMode(boolean animate) {
        if (roofImage != null) {
            roofImage.show();
        }
        // A locked board always leaves edit mode without animation.
        if (!editable) {
            animate = false;
        }
        BaseApplication.ignoreNetLog("WW disable edit mode");
        for (WidgetSlotView widgetSlotView : widgets) {
            // Empty slots keep their drag state because they are removed right after.
            if (!widgetSlotView.isEmpty()) {
                widgetSlotView.endDrag();
            }
        }

        // Empty slots must leave the list before arrangeWidgets, or they would count toward the
        // centred width.
        removeEmptyWidgets(animate);

        arrangeWidgets(animate);

        // editMode stays true for 450 ms, longer than the 360 ms removal and 330 ms move
        // animations, before it clears and the order is saved.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                editMode = false;
                if (listener != null) {
                    listener.saveWidgets();
                } else {
                    saveWidgets();
                }
            }
        }, 90 * 5);
    }

    /**
     * Packs slots from x 0 in list order; each one slides to the sum of the sizes before it.
     */
    private void layoutWidgets(TimeInterpolator interpolator) {
        float containerOffset = 0;
        for (WidgetSlotView view : widgets) {
            view.slideTo(containerOffset, interpolator);
            containerOffset += view.getSize();
        }
    }

    /**
     * Finds and removes empty widgets from widgets list
     *
     * @param animate True to animate the change
     * @return True if there were deleted widgets
     */
    private boolean removeEmptyWidgets(boolean animate) {
        Iterator<WidgetSlotView> iterator = widgets.iterator();
        boolean removed = false;

        while (iterator.hasNext()) {
            final WidgetSlotView slot = iterator.next();

            if (slot.isEmpty()) {
                removed = true;
                // The slot leaves the list at once, while its view stays until the 360 ms shrink
                // ends, unless no animation is wanted.
                iterator.remove();

                if (animate) {
                    slot.animate().scaleX(0f).scaleY(0f).setDuration(90 * 4).setInterpolator(new AccelerateInterpolator())
                            .setListener(new android.animation.Animator.AnimatorListener() {
                                @Override public void onAnimationStart(Animator animation) {

                                }

                                @Override public void onAnimationRepeat(Animator animation) {

                                }

                                @Override public void onAnimationEnd(Animator animation) {
                                    removeView(slot);
                                }

                                @Override public void onAnimationCancel(Animator animation) {

                                }
                            });
                } else {
                    removeView(slot);
                }
            }
        }
        return removed;
    }

    private void arrangeWidgets(boolean animate) {
        // Centres the row. Example: content width 544 and total size 272 give an offset of 136, so
        // slots sized 136 sit at 136 and 272.
        int boardWidth = getTotalSize();

        int offset = (contentWidth - boardWidth) / 2;
        int itemSize = 0;
        for (WidgetSlotView view : widgets) {

            // The resting offset is updated before the animation, so a drag or a drop already uses
            // the new place.
            view.setOffsetForPosition(itemSize + offset);

            if (animate) {
                // Raises each view in turn before it animates.
                refreshView(view);
                view.animate().translationX(itemSize + offset).setListener(null).setInterpolator(new AccelerateDecelerateInterpolator())
                        .setDuration(30 * 11).start();
            } else {
                view.setX(itemSize + offset);
            }
            itemSize += view.getSize();
        }

        if (roofImage != null) {
            // The roof is resized to the occupied width, not the full board.
            roofImage.resizeWidth(boardWidth, animate);
        }
    }

    /**
     * Saves current order of widgets
     */

    @Override public void saveWidgets() {

        BaseApplication.ignoreNetLog("WW save widgets ");

        // Persists the widgets in their current list order through WidgetHelper.
        WidgetHelper.saveWidgets(collectWidgets());
    }

    private int getTotalSize() {
        int width = 0;
        for (int i = 0; i < widgets.size(); i++) {
            width += widgets.get(i).getSize();
        }
        return width;
    }

    /**
     * Raises the given view above its siblings and requests a fresh layout and redraw.
     */
    public void refreshView(ViewGroup container) {
        container.bringToFront();
        container.requestLayout();
        container.invalidate();
    }

    /**
     * The sortOrder is the slot's list index. Slots without a widget are skipped but still take an
     * index: [A, empty, B] gives A 0 and B 2.
     */
    public List<Widget> collectWidgets() {
        BaseApplication.ignoreNetLog("WW collect widgets ");

        List<Widget> result = new ArrayList<Widget>();
        for (int i = 0; i < widgets.size(); i++) {
            WidgetSlotView widgetSlot = widgets.get(i);

            Widget o = widgetSlot.widget;
            if (o != null) {
                o.sortOrder = i;
                result.add(o);
            }
        }

        return result;
    }

    /**
     * The picker supports one or many selections; each choice goes through placeWidget, which
     * checks the free space.
     */
    public void showWidgetPicker(final WidgetSlotView parWidgetSlot) {

        activity.dialogsManager.showAddWidget(new AddWidgetDialog.WidgetSelectionListener() {

            @Override public void onWidgetSelected(Widget selectedWidget) {
                Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.WIDGET, AnalyticsAction.ADD,
                        String.valueOf(getWidgetsValidate().size()));

                placeWidget(parWidgetSlot, selectedWidget);
            }

            @Override public void onWidgetsSelected(List<Widget> listWidgets) {
                for (Widget widget : listWidgets) {
                    BaseApplication.ignoreHcLog(widget.toString());

                }

                // The first choice fills the tapped slot, and each later one takes the first empty
                // slot left; when none remains, a toast is shown and the rest are dropped.
                WidgetSlotView nextSlot = parWidgetSlot;

                for (Widget widget : listWidgets) {
                    if (nextSlot == null) {
                        BaseApplication.getInstance().showToast(R.string.not_enough_space_widgets).show();
                        break;
                    }
                    placeWidget(nextSlot, widget);
                    nextSlot = getFreeSlot();
                }
            }
        }, true);
    }

    /**
     * Always a new, empty list.
     */
    public List<List<Widget>> getWidgetsValidate() {

        return new ArrayList<List<Widget>>();
    }

    public boolean placeWidget(WidgetSlotView parWidgetSlot, Widget w) {

        // The control is built from the MainActivity singleton before the space check, so it
        // exists even when placement is refused.
        BaseControl controlWidget = ControlFactory2.createWidgetControl(MainActivity.getInstance(), MainActivity.getInstance().inflater, null,
                parWidgetSlot.getRoot(), w);

        // Free capacity is slotCount minus the slots taken by non-empty entries. Example:
        // slotCount 4 with 3 taken leaves 1, so a widget of size 2 is refused with a toast.
        int available = slotCount - countSlots(true);
        int needed = WidgetHelper.getWidgetSize(w);

        if (needed > available) {
            BaseApplication.getInstance().showToast(R.string.not_enough_space_widgets).show();
            return false;
        }
        parWidgetSlot.setControl(controlWidget, w);

        if (needed > 1) {
            // The target slot supplies one unit, so only needed minus one empty slots are removed.
            removeSlots(needed);
        }
        // Slots after the grown one slide over to close the gaps.
        layoutWidgets(new LinearInterpolator());

        notifyChanged();
        return true;
    }

    /**
     * Returns the first empty slot in list order, or null when every slot holds a widget.
     */
    public WidgetSlotView getFreeSlot() {

        for (WidgetSlotView widgetSlot : widgets) {
            if (widgetSlot.isEmpty()) {
                return widgetSlot;
            }
        }
        return null;
    }

    /**
     * Forwarded only when a listener is set; otherwise nothing happens.
     */
    @Override public void notifyChanged() {
        if (listener != null)
            listener.notifyChanged();
    }

    /**
     * Repacks existing slots and then pads the board with empty slots.
     */
    public void animateLayout() {
        layoutWidgets(new AccelerateDecelerateInterpolator());
        layoutEmptySlots(true);
    }

    public void layoutEmptySlots(boolean animate) {

        int start = getTotalSize();
        int size = UiUtils.dpToPx(activity, 136);

        // Missing units are counted over all slots, empties included. Example: slotCount 4 with
        // one single slot gives 3 new empties.
        int emptySlots = slotCount - countSlots(false);

        Map<WidgetSlotView, Integer> slotsPosition = new HashMap<>();

        for (int i = 0; i < emptySlots; i++) {
            WidgetSlotView slot = addEmptyWidget();
            // New empties start after the current total size, 136 dp apart. Example: start 136
            // gives positions 136, 272 and 408.
            slotsPosition.put(slot, start + (i * size));
        }

        if (animate) {
            for (Map.Entry<WidgetSlotView, Integer> entry : slotsPosition.entrySet()) {
                WidgetSlotView slot = entry.getKey();
                Integer position = entry.getValue();
                // Each slot snaps to 20% scale and then grows to full size over 330 ms. Positions
                // are stored per slot, so the map's iteration order does not matter.
                slot.animate().scaleX(0.20f).scaleY(0.20f).setDuration(00).start();
                slot.setX(position);
            }

            for (Map.Entry<WidgetSlotView, Integer> entry : slotsPosition.entrySet()) {
                WidgetSlotView slot = entry.getKey();
                slot.animate().scaleX(1f).scaleY(1f).setDuration(30 * 11).start();
            }

        } else {
            for (Map.Entry<WidgetSlotView, Integer> entry : slotsPosition.entrySet()) {
                WidgetSlotView slot = entry.getKey();
                Integer position = entry.getValue();
                slot.setX(position);
            }
        }
    }

    private WidgetSlotView addEmptyWidget() {
        BaseApplication.ignoreNetLog("addEmptyWidgetControl");

        // A slot with no widget description; isEmpty identifies these later for removal and for
        // getFreeSlot.
        WidgetSlotView widgetSlot = new WidgetSlotView(getContext(), this, null, null);

        widgets.add(widgetSlot);
        container.addView(widgetSlot);

        widgetSlot.setOnTouchListener(widgetTouchListener);
        // New empties are set up like other edit-mode slots, so they take part in long press and
        // drag.
        widgetSlot.startDrag();
        return widgetSlot;
    }

    @Override public void setEditable(boolean _editable) {
        editable = _editable;
    }

    public int countSlots(boolean skipEmpty) {

        int count = 0;
        for (WidgetSlotView widget : widgets) {

            // The condition reduces to skipping empty slots when skipEmpty is true; with false,
            // empty slots are counted too.
            if (skipEmpty && (!skipEmpty || widget.isEmpty())) {
                continue;
            }
            // Counts slot units, not views, so one wide widget can count as several.
            count += widget.getSlots();
        }
        return count;
    }

    /**
     * Left-aligned variant of arrangeWidgets: offsets start at 0 with no centring margin and no
     * roof resize.
     */
    private void stackWidgets(boolean animate) {
        int itemSize = 0;
        for (WidgetSlotView view : widgets) {
            view.setOffsetForPosition(itemSize);
            if (animate) {
                refreshView(view);
                view.animate().translationX(itemSize).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(30 * 11)
                        .setListener(null).start();
            } else {
                view.setX(itemSize);
            }

            itemSize += view.getSize();
        }

    }

    private void removeSlots(int countToDelete) {
        // Walks the list from its end, so the trailing empty slots go first.
        for (Iterator<WidgetSlotView> iterator = new UiUtils.ReverseIterable<>(widgets).iterator(); iterator.hasNext(); ) {
            WidgetSlotView slot = iterator.next();

            if (!slot.isEmpty())
                continue;

            iterator.remove();
            removeView(slot);

            countToDelete--;
            // Stops once the count reaches 1: a request of 3 removes two empty slots.
            if (countToDelete == 1)
                break;
        }
    }

    public void setRoofImage(RoofImage roofImage) {
        this.roofImage = roofImage;
    }

    /**
     * Drag notifications are forwarded to the listener only; the board keeps no state of its own
     * here.
     */
    @Override public void onDragEnd() {
        if (listener != null) {
            listener.onDragEnd();
        }
    }

    @Override public void onDragStart() {
        if (listener != null) {
            listener.onDragStart();
        }
    }

    /**
     * Board-only touch, outside edit mode or without a slot: a held down of longPressDelay ms
     * starts edit mode.
     */
    protected void handleBoardTouch(MotionEvent m) {
        switch (m.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handler.postDelayed(boardLongPress, longPressDelay);
                touchMoved = false;
                downRawX = m.getRawX();
                downRawY = m.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
                // Twice the system slop, so small finger wobble does not cancel the board long
                // press.
                touchSlop *= 2;
                if (UiUtils.isDistanceBeyond(touchSlop, downRawX, downRawY, m.getRawX(), m.getRawY())) {
                    handler.removeCallbacks(boardLongPress);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(boardLongPress);
                break;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(boardLongPress);
                break;
        }

    }

    /**
     * Does nothing once edit mode is on. Otherwise the listener enters edit mode if one is set, or
     * else this board does.
     */
    Runnable boardLongPress = new Runnable() {
        @Override public void run() {
            if (!editMode) {
                BaseApplication.ignoreNetLog("LongPress");
                if (listener != null) {
                    listener.enterEditMode(true);
                } else {
                    enterEditMode(true);
                }
            }
        }
    };

    @Override public void reset() {

    }
}
