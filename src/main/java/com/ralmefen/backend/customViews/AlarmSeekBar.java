/*
 * Alarm arming slider built on a SeekBar whose progress snaps to fixed stops: 8 for disarmed, 92
 * for armed and, in the three-position mode, 50 for partly armed. A status from setState, or a
 * user's release, goes through snapToState, which picks the stop and animates to it. For user
 * moves that change the state, snapToState also calls the ArmingListener after a short delay.
 * onDraw reads the current progress to choose the thumb and labels, and uses red variants when the
 * status is flagged. Nothing snaps until a listener is set.
 */
package com.ralmefen.backend.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.ralmefen.backend.R;
import com.ralmefen.backend.api.DeviceQuery.DeviceStatus;
import com.ralmefen.backend.helpers.UiUtils;
import com.nineoldandroids.animation.ValueAnimator;

public class AlarmSeekBar extends SeekBarInScrollableParent {

    /**
     * Runs the delayed listener calls on the thread that created the view.
     */
    private final Handler handler = new Handler();
    /**
     * Stays 0 in this class, so initPaint uses 18sp.
     */
    private int textSize = 0;
    private Drawable noArmDrawable;
    private Drawable oneArmDrawable;
    private Drawable allArmDrawable;
    private Drawable noArmBreachedDrawable;
    private Drawable oneArmBreachedDrawable;
    private Drawable allArmBreachedDrawable;
    private Drawable progressDrawable;
    private Drawable progressBreachedDrawable;
    private Drawable thumbDrawable;
    private Drawable oneArmThumb;
    private Drawable allArmThumb;
    private ArmingListener armingListener;
    private Paint textPaint;
    /**
     * Last snapped position; snapToState compares against it so that the listener fires only on a
     * change.
     */
    private ArmState armState = ArmState.HALF;
    private DeviceStatus state = new DeviceStatus();
    private String armedText = "";
    private String disarmedText = "";
    /**
     * True while the user drags; it hides the 0 and 1 labels at the middle stop.
     */
    private boolean tracking = false;
    // 0: disarmed/armed only, 1: with an intermediate partly armed position
    private int mode = 1;
    private int unusedCounter = 0;
    private boolean disabled = false;

    public enum ArmState {DISARM, HALF, ARM}

    interface DelayedAction {
        void execute();
    }

    public interface ArmingListener {
        void onDisarm();

        void onArm();
    }



    /**
     * Drawables must be loaded before setProgressDrawable and setThumb use them. The final
     * setState(state) passes the current object, so updateThumbState returns early, and with no
     * listener yet snapToState does nothing.
     */
    public AlarmSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnSeekBarChangeListener(seekListener);
        loadLabels();
        loadThumbs();
        loadProgressDrawables();
        selectThumbs();
        setProgressDrawable(progressDrawable);
        super.setThumb(noArmDrawable);
        initPaint();
        setState(state);
    }

    private void loadLabels() {
        armedText = getResources().getString(R.string.alarm_seekbar_armed);
        disarmedText = getResources().getString(R.string.alarm_seekbar_disarmed);
    }

    private void loadThumbs() {
        noArmDrawable = getResources().getDrawable(R.drawable.slider_no_arm);
        oneArmDrawable = getResources().getDrawable(R.drawable.slider_one_arm);
        allArmDrawable = getResources().getDrawable(R.drawable.slider_all_arm);
        noArmBreachedDrawable = getResources().getDrawable(R.drawable.slider_no_arm);
        oneArmBreachedDrawable = getResources().getDrawable(R.drawable.slider_one_arm_red);
        allArmBreachedDrawable = getResources().getDrawable(R.drawable.slider_all_arm_red);
        noArmDrawable.setBounds(0, 0, noArmDrawable.getIntrinsicWidth(), noArmDrawable.getIntrinsicHeight());
        oneArmDrawable.setBounds(0, 0, oneArmDrawable.getIntrinsicWidth(), oneArmDrawable.getIntrinsicHeight());
        allArmDrawable.setBounds(0, 0, allArmDrawable.getIntrinsicWidth(), allArmDrawable.getIntrinsicHeight());
        noArmBreachedDrawable.setBounds(0, 0, noArmBreachedDrawable.getIntrinsicWidth(), noArmBreachedDrawable.getIntrinsicHeight());
        oneArmBreachedDrawable.setBounds(0, 0, oneArmBreachedDrawable.getIntrinsicWidth(), oneArmBreachedDrawable.getIntrinsicHeight());
        allArmBreachedDrawable.setBounds(0, 0, allArmBreachedDrawable.getIntrinsicWidth(), allArmBreachedDrawable.getIntrinsicHeight());
    }

    private void loadProgressDrawables() {
        progressDrawable = getResources().getDrawable(R.drawable.alarm_progress);
        progressBreachedDrawable = getResources().getDrawable(R.drawable.alarm_progress_breached);
    }

    private void selectThumbs() {
        thumbDrawable = noArmDrawable;
        oneArmThumb = oneArmDrawable;
        allArmThumb = allArmDrawable;
    }

    private void initPaint() {
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        if (textSize > 0) {
            textPaint.setTextSize(UiUtils.spToPx(this.getContext(), textSize));
        } else {
            textPaint.setTextSize(UiUtils.spToPx(this.getContext(), 18));
        }
        textPaint.setAntiAlias(true);
    }

    /**
     * Levels NONE and ALL use the two-position mode and snap to 0 or 100; any other level uses
     * three positions and 50. These calls pass notify false, so a status update never calls the
     * listener. Example: level ALL gives mode 0, then snapToState(100), which lands on ARM at 92.
     */
    public void setState(DeviceStatus newState) {
        DeviceStatus oldState = state;
        state = newState;
        switch (newState.level) {
            case NONE:
                setMode(0);
                setArmProgress(0);
                break;
            case ALL:
                setMode(0);
                setArmProgress(100);
                break;
            default:
                setMode(1);
                setArmProgress(50);
                break;
        }
        updateThumbState(oldState, newState.flagged);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setArmProgress(int newProgress) {
        snapToState(newProgress, false);
    }

    /**
     * Compares with the field that setState has already replaced, so this runs only when the
     * status actually changed. A flagged status selects the red progress and thumbs; otherwise
     * selectThumbs restores the normal set.
     */
    protected void updateThumbState(DeviceStatus oldState, boolean breached) {
        if (oldState.equals(state))
            return;
        if (breached) {
            setProgressDrawable(progressBreachedDrawable);
            thumbDrawable = noArmBreachedDrawable;
            oneArmThumb = oneArmBreachedDrawable;
            allArmThumb = allArmBreachedDrawable;
        } else {
            setProgressDrawable(progressDrawable);
            selectThumbs();
        }
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        // Only the release snaps with notify true, so only a user gesture can reach the listener.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            snapToState(seekBar.getProgress(), true);
            tracking = false;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
        }

        // keeps the thumb within the 8..92 range
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress < 8) {
                setProgress(8);
            } else if (progress > 92) {
                setProgress(92);
            }
        }
    };

    /**
     * Returns without moving anything when no listener is set or the bar is disabled. The
     * two-position mode splits at 50; the three-position mode treats below 34 as disarm, 34 to 66
     * as half and 67 and up as arm. Example: release at 70 in mode 1 gives ARM, an animation from
     * 70 to 92 over 100 ms, and onArm 120 ms later if the previous state was not ARM. Moving to
     * HALF never notifies.
     */
    public void snapToState(int newProgress, boolean notify) {
        if (armingListener == null || disabled)
            return;
        int progress;
        DelayedAction action = null;
        ArmState oldState = armState;
        if (mode == 0) {
            if (newProgress >= 50) {
                armState = ArmState.ARM;
                progress = 92;
                if (notify && oldState != armState) {
                    action = new DelayedAction() {
                        @Override
                        public void execute() {
                            armingListener.onArm();
                        }
                    };
                }
            } else {
                armState = ArmState.DISARM;
                progress = 8;
                if (notify && oldState != armState) {
                    action = new DelayedAction() {
                        @Override
                        public void execute() {
                            armingListener.onDisarm();
                        }
                    };
                }
            }
        } else {
            if (newProgress >= 34) {
                if (newProgress < 67) {
                    armState = ArmState.HALF;
                    progress = 50;
                } else {
                    armState = ArmState.ARM;
                    progress = 92;
                    if (notify && oldState != armState) {
                        action = new DelayedAction() {
                            @Override
                            public void execute() {
                                armingListener.onArm();
                            }
                        };
                    }
                }
            } else {
                armState = ArmState.DISARM;
                progress = 8;
                if (notify && oldState != armState) {
                    action = new DelayedAction() {
                        @Override
                        public void execute() {
                            armingListener.onDisarm();
                        }
                    };
                }
            }
        }
        // The animation starts from the raw value, so its frames pass through the
        // onProgressChanged clamp; from 0 the first frame is pulled up to 8.
        animateProgress(newProgress, progress, 100, this);
        final DelayedAction pending = action;
        // A runnable is posted even when there is no action. Its 120 ms delay is longer than the
        // 100 ms animation, so the listener normally runs after the thumb has reached its stop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pending != null)
                    pending.execute();
            }
        }, 120L);
    }

    /**
     * Each frame calls setProgress, which triggers onProgressChanged and a redraw.
     */
    private void animateProgress(int src, int dest, int time, final SeekBar bar) {
        ValueAnimator animation = ValueAnimator.ofInt(src, dest);
        animation.setDuration(time);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int animProgress = (Integer) animation.getAnimatedValue();
                bar.setProgress(animProgress);
            }
        });
        animation.start();
    }


    public void setDisabled(boolean enabled) {
        this.disabled = enabled;
    }

    public void setListener(ArmingListener listener) {
        this.armingListener = listener;
    }

    /**
     * Labels and end thumbs depend on exact progress values, so they appear only once the bar
     * rests on a stop; values in between show the partly armed thumb.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int progress = getProgress();
        if (mode == 0) {
            drawArmStates(canvas, progress);
        } else {
            drawHalfStates(canvas, progress);
        }
    }

    private void drawArmStates(Canvas canvas, int progress) {
        if (progress == 8) {
            drawLabel(canvas, disarmedText, 1);
            applyThumb(thumbDrawable);
        } else if (progress == 92) {
            drawLabel(canvas, armedText, 1);
            applyThumb(allArmThumb);
        } else {
            applyThumb(oneArmThumb);
        }
    }

    private void drawHalfStates(Canvas canvas, int progress) {
        if (progress == 8) {
            drawLabel(canvas, disarmedText, 1);
            applyThumb(thumbDrawable);
        } else if (progress == 92) {
            drawLabel(canvas, armedText, 1);
            applyThumb(allArmThumb);
        } else if (progress == 50) {
            // While a drag crosses 50, nothing is drawn or swapped, so the previous thumb stays.
            if (!tracking) {
                drawLabel(canvas, "0", 0.5F);
                drawLabel(canvas, "1", 1.45F);
                applyThumb(oneArmThumb);
            }
        } else {
            applyThumb(oneArmThumb);
        }
    }

    /**
     * x centres the text on a fraction of the width: ratio 1 is the middle, 0.5 a quarter and 1.45
     * about 72 percent, each minus half the text width. The baseline sits half the text height
     * below the vertical centre. Example: width 400, text 20 wide, ratio 0.5 gives x = 100 - 10 =
     * 90.
     */
    private void drawLabel(Canvas canvas, String text, float widthRatio) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int y = (getHeight() / 2) + (bounds.height() / 2);
        canvas.drawText(text, ((getWidth() / 2) * widthRatio) - bounds.width() / 2, y, textPaint);
    }

    /**
     * getThumb exists from API 16, so newer versions skip setThumb when the drawable is already
     * the thumb and avoid repeating the work on every draw; older versions set it each time.
     */
    private void applyThumb(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (!getThumb().equals(drawable)) {
                super.setThumb(drawable);
            }
        } else {
            super.setThumb(drawable);
        }
    }
}
