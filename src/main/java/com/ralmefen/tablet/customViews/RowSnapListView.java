/*
 * Turns a ListView into one that settles on row boundaries: after a touch is released or
 * cancelled, or when a fling or scroll ends, it smooth-scrolls so the top of the list lands on a
 * multiple of scrollRows rows. Both touch handlers record the raw Y of the press and of the
 * release, and snapToRow uses their difference to pick a direction. A short-lived flag set after
 * each snap keeps the scroll that the snap starts from triggering another snap. All rows are
 * assumed to share the first visible child's height.
 */
package com.ralmefen.tablet.customViews;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.helpers.UiUtils;

public class RowSnapListView extends ListView {
    public static int SCROLL_DOWN = 1;
    public static int SCROLL_UP = 2;
    public static int SCROLL_NONE = 3;
    public boolean snapEnabled = true;
    int scrollRows = 2;
    float downY = 0;
    float upY = 0;
    private final int touchSlop;
    /**
     * True for 400 ms after a snap starts its 300 ms scroll, so the idle state that scroll ends in
     * does not snap again.
     */
    boolean scrolling = false;
    public Handler handler;

    public RowSnapListView(App2 context) {
        super(context);
        touchSlop = UiUtils.getTouchSlop(context);
        setOnScrollListener(scrollListener);
        handler = new Handler();
    }

    public void setScrollByRows(int rows) {
        scrollRows = rows;
    }

    public void setSnapEnabled(boolean snapEnabled) {
        this.snapEnabled = snapEnabled;
    }

    OnScrollListener scrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (!snapEnabled) return;
            // States 2 and 0 are fling and idle; touch scrolling (state 1) is left to the touch
            // handlers.
            if ((scrollState == 2 || scrollState == 0) && !scrolling) {
                snapToRow();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!snapEnabled)
            return super.onInterceptTouchEvent(ev);

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Action 3 is ACTION_CANCEL, so a cancelled gesture snaps just as a release does.
            upY = ev.getRawY();
            // Returning true steals the gesture from the children when the finger moved past the
            // touch slop, so a drag is not taken as a tap.
            if (snapToRow()) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!snapEnabled)
            return super.onTouchEvent(ev);

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            upY = ev.getRawY();
            if (snapToRow()) {
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    public boolean snapToRow() {
        if (getChildCount() == 0 || getAdapter() == null) return false;

        int scrollDirection = SCROLL_DOWN;
        boolean returnEvent = false;

        // A move within the touch slop keeps the default SCROLL_DOWN direction and reports the
        // event as not consumed.
        if (Math.abs(downY - upY) > touchSlop) {
            returnEvent = true;
            if (downY < upY) {
                scrollDirection = SCROLL_DOWN;
            } else {
                scrollDirection = SCROLL_UP;
            }
        }

        View firstChild = getChildAt(0);
        int childHeight = firstChild.getHeight();

        int firstVisibleRow = getFirstVisiblePosition();
        int rowsAbove = 0;
        int pixelsAbove = firstVisibleRow * childHeight - firstChild.getTop();
        int skippedRows = 0;
        int scrollPixels = 0;

        // Walks block boundaries of scrollRows*childHeight pixels: with height 100, scrollRows 2
        // and pixelsAbove 340, DOWN stops at 200 and scrolls by -140, while UP stops at 400 and
        // scrolls by 60.
        while (true) {
            if (scrollDirection == SCROLL_DOWN) {
                if (rowsAbove + scrollRows * childHeight > pixelsAbove) {
                    scrollPixels = rowsAbove - pixelsAbove;
                    break;
                }
            } else if (scrollDirection == SCROLL_UP) {
                // When no further block of rows exists, scrollPixels stays 0 and the list does not
                // move.
                if (getAdapter().getCount() > skippedRows + scrollRows * 1) {
                    if (rowsAbove + scrollRows * childHeight > pixelsAbove) {
                        scrollPixels = rowsAbove + scrollRows * childHeight - pixelsAbove;
                        break;
                    }
                } else {
                    // no further rows to snap to
                    break;
                }
            } else if (scrollDirection == SCROLL_NONE) {
                return returnEvent;
            }
            rowsAbove += scrollRows * childHeight;
            skippedRows += scrollRows;
        }

        smoothScrollBy(scrollPixels, 300);

        scrolling = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrolling = false;
            }
        }, 400);

        return returnEvent;
    }
}
