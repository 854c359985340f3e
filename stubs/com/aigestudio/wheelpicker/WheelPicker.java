/*
 * Stand-in for com.aigestudio.wheelpicker.WheelPicker (the AigeStudio wheel picker library, not
 * served here): own code with the members the app calls. A vertical wheel of text items: drag or
 * fling it and it settles on the nearest item, which it reports through onWheelSelected; the item in
 * the middle is drawn in the selected colour between two indicator lines.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Items are kept as their String.valueOf text together with a pixel scroll position. Dragging
 * moves that position, and a release flings and then glides for 300 ms to the nearest item, whose
 * index is stored and reported through onWheelSelected. onDraw paints only the items around the
 * middle, with no wrap-around at either end.
 */
public class WheelPicker extends View {

    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SCROLLING = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private OnWheelChangeListener listener;
    private final List<String> data = new ArrayList<>();

    private int itemTextColor = Color.GRAY;
    private int selectedItemTextColor = Color.BLACK;
    private int indicatorColor = Color.DKGRAY;
    private int indicatorSize = 2;
    private boolean indicator = false;
    private boolean curved = false;
    private boolean atmospheric = false;
    private int visibleItemCount = 5;
    private int itemTextSize;
    private int itemSpace;

    /**
     * Scroll position in pixels: 0 shows item 0 in the middle, one item height further item 1.
     */
    private int scrollY;
    private float lastTouchY;
    private int selectedPosition = 0;

    public WheelPicker(Context context) {
        this(context, null);
    }

    /**
     * Only View reads attrs, and none of the wheel settings that the library takes from layout
     * attributes are read here, so text size and spacing start at 18 and 12 dp and everything else
     * at the field defaults.
     */
    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        float density = context.getResources().getDisplayMetrics().density;
        itemTextSize = (int) (18 * density);
        itemSpace = (int) (12 * density);
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    public void setData(List data) {
        this.data.clear();
        if (data != null) {
            for (Object item : data) this.data.add(String.valueOf(item));
        }
        selectedPosition = Math.max(0, Math.min(selectedPosition, this.data.size() - 1));
        scrollY = selectedPosition * itemHeight();
        invalidate();
    }

    public List getData() {
        return new ArrayList<>(data);
    }

    public void setSelectedItemPosition(int position) {
        if (data.isEmpty()) return;
        selectedPosition = Math.max(0, Math.min(position, data.size() - 1));
        scroller.forceFinished(true);
        scrollY = selectedPosition * itemHeight();
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selectedPosition;
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        invalidate();
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = Math.max(1, count);
        requestLayout();
    }

    public void setItemTextSize(int size) {
        itemTextSize = size;
        scrollY = selectedPosition * itemHeight();
        requestLayout();
    }

    public void setItemSpace(int space) {
        itemSpace = space;
        scrollY = selectedPosition * itemHeight();
        requestLayout();
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
        invalidate();
    }

    public void setAtmospheric(boolean atmospheric) {
        this.atmospheric = atmospheric;
        invalidate();
    }

    public void setIndicatorSize(int size) {
        indicatorSize = size;
        invalidate();
    }

    private int itemHeight() {
        return itemTextSize + itemSpace;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(itemHeight() * visibleItemCount + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int width = resolveSize((int) (itemTextSize * 6f) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(itemTextSize);
        int middle = Math.round(scrollY / (float) itemHeight);
        int half = visibleItemCount / 2 + 1;
        for (int i = middle - half; i <= middle + half; i++) {
            if (i < 0 || i >= data.size()) continue;
            float y = centerY + i * itemHeight - scrollY;
            float distance = Math.abs(y - centerY) / (itemHeight * (half + 1f));
            paint.setColor(i == middle ? selectedItemTextColor : itemTextColor);
            int alpha = atmospheric ? (int) (255 * Math.max(0.2f, 1f - distance)) : 255;
            paint.setAlpha(alpha);
            // The curved look here is only a vertical squeeze of each item toward its own
            // baseline, down to 60% near the edges, not the library's 3D rotation of the items
            // around the wheel's axis.
            float scale = curved ? Math.max(0.6f, 1f - distance * 0.5f) : 1f;
            canvas.save();
            canvas.scale(1f, scale, centerX, y);
            canvas.drawText(data.get(i), centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
            canvas.restore();
        }
        if (indicator) {
            paint.setColor(indicatorColor);
            paint.setAlpha(255);
            paint.setStrokeWidth(indicatorSize);
            float top = centerY - itemHeight / 2f;
            float bottom = centerY + itemHeight / 2f;
            canvas.drawLine(0, top, getWidth(), top, paint);
            canvas.drawLine(0, bottom, getWidth(), bottom, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                notifyState(SCROLL_STATE_DRAGGING);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = lastTouchY - event.getY();
                lastTouchY = event.getY();
                scrollY = clampScroll(scrollY + (int) dy);
                if (listener != null) listener.onWheelScrolled(scrollY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                fling(-velocity);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void fling(int velocity) {
        int itemHeight = itemHeight();
        scroller.fling(0, scrollY, 0, velocity, 0, 0, 0, (data.size() - 1) * itemHeight);
        int target = clampScroll(Math.round(scroller.getFinalY() / (float) itemHeight) * itemHeight);
        scroller.forceFinished(true);
        scroller.startScroll(0, scrollY, 0, target - scrollY, 300);
        notifyState(SCROLL_STATE_SCROLLING);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.isFinished()) return;
        if (scroller.computeScrollOffset()) {
            scrollY = scroller.getCurrY();
            if (listener != null) listener.onWheelScrolled(scrollY);
            postInvalidateOnAnimation();
        }
        if (scroller.isFinished()) {
            onSettled();
        }
    }

    private void onSettled() {
        int position = Math.max(0, Math.min(Math.round(scrollY / (float) itemHeight()), data.size() - 1));
        scrollY = position * itemHeight();
        selectedPosition = position;
        notifyState(SCROLL_STATE_IDLE);
        if (listener != null) listener.onWheelSelected(position);
        invalidate();
    }

    private int clampScroll(int value) {
        return Math.max(0, Math.min(value, (data.size() - 1) * itemHeight()));
    }

    private void notifyState(int state) {
        if (listener != null) listener.onWheelScrollStateChanged(state);
    }
}
