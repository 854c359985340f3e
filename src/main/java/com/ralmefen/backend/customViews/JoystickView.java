/*
 * PTZ joystick of a camera: a round pad whose knob follows the finger. Pressing and dragging away
 * from the centre moves the camera in the direction of the drag (one command each time the
 * direction changes); letting go, or stop(), stops it. Without a camera the pad shows its disabled
 * icon and ignores touches. Subclasses choose the icons (resource ids) and may replace
 * initListeners, which runs when the view is attached.
 */
package com.ralmefen.backend.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.Camera;
import com.ralmefen.dispatch.requests.DeviceCommand;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

public class JoystickView extends View {
    /**
     * The camera actions for each direction and for stopping.
     */
    public enum Direction {
        NONE("moveStop"), UP("moveUp"), DOWN("moveDown"), LEFT("moveLeft"), RIGHT("moveRight");

        final String action;

        Direction(String action) {
            this.action = action;
        }
    }

    protected int defaultIcon;
    protected int pressedIcon;
    protected int disabledIcon;
    protected int hoverIcon;
    protected int backgroundIcon;
    protected int currentIcon;

    protected Camera camera;
    private Direction direction = Direction.NONE;
    private float knobX = -1;
    private float knobY = -1;

    protected View.OnTouchListener touchListener = (view, event) -> onJoystickTouch(event);

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initListeners();
    }

    protected void initListeners() {
        setOnTouchListener(touchListener);
    }

    public void setDeviceIpCamera(Camera camera) {
        if (this.camera != null && this.camera != camera) stop();
        this.camera = camera;
        currentIcon = camera != null ? defaultIcon : disabledIcon;
        invalidate();
    }

    /**
     * Stops a movement in progress and puts the knob back in the centre.
     */
    public void stop() {
        if (direction != Direction.NONE) {
            send(Direction.NONE);
        }
        direction = Direction.NONE;
        knobX = -1;
        knobY = -1;
        currentIcon = camera != null ? defaultIcon : disabledIcon;
        invalidate();
    }

    private boolean onJoystickTouch(MotionEvent event) {
        if (camera == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                currentIcon = pressedIcon;
                knobX = event.getX();
                knobY = event.getY();
                Direction newDirection = directionOf(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
                if (newDirection != direction) {
                    direction = newDirection;
                    send(direction);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stop();
                return true;
        }
        return false;
    }

    /**
     * Inside a dead zone of a fifth of the pad the camera stands still; outside it the larger of
     * the two offsets picks the direction (y grows downwards).
     */
    Direction directionOf(float dx, float dy) {
        float deadZone = Math.min(getWidth(), getHeight()) / 10f;
        if (Math.abs(dx) < deadZone && Math.abs(dy) < deadZone) return Direction.NONE;
        if (Math.abs(dx) > Math.abs(dy)) return dx > 0 ? Direction.RIGHT : Direction.LEFT;
        return dy > 0 ? Direction.DOWN : Direction.UP;
    }

    private void send(Direction direction) {
        ServiceLocator.getInstance().getApiClient().execute(new DeviceCommand(camera.getId(), direction.action),
                new ApiCallback<String, ApiError>() {
                    @Override
                    public void onSuccess(String result) {
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        BaseApplication.logCustom("joystick", "camera move failed: " + error);
                    }
                });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIcon(canvas, backgroundIcon, getWidth() / 2f, getHeight() / 2f, getWidth(), getHeight());
        int icon = currentIcon != 0 ? currentIcon : defaultIcon;
        float size = Math.min(getWidth(), getHeight()) / 3f;
        float x = knobX >= 0 ? knobX : getWidth() / 2f;
        float y = knobY >= 0 ? knobY : getHeight() / 2f;
        drawIcon(canvas, icon, x, y, size, size);
    }

    private void drawIcon(Canvas canvas, int resId, float centerX, float centerY, float width, float height) {
        if (resId == 0) return;
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds((int) (centerX - width / 2), (int) (centerY - height / 2), (int) (centerX + width / 2), (int) (centerY + height / 2));
        drawable.draw(canvas);
    }
}
