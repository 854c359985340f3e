/*
 * Base for in-app dialogs built as a layout placed in a parent container of the activity, not as a
 * platform dialog. The constructor takes the shared cache and API client from the service locator
 * and reports the screen to analytics under the subclass's name. Subclasses inflate their views,
 * set clickTarget, content and shadow, then call setup to wire the close tap. close animates
 * content and shadow away, removes the view from its parent, and hides the parent when no dialogs
 * remain.
 */
package com.ralmefen.backend.customViews;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.api.ApiClient;
import com.ralmefen.backend.app.AppPrefs;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.helpers.AnimationEndListener;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDialog extends LinearLayout {
    public boolean animated = true;
    protected App2 activity;
    protected List<Room> rooms;
    protected List<Device> devices;

    protected AppPrefs repository;
    protected ApiClient apiService;
    public View clickTarget;
    public ViewGroup container;
    public ViewGroup background;
    public ViewGroup content;
    public ViewGroup shadow;
    public LayoutInflater inflater;

    /**
     * getReadableName is called here before subclass fields are set, so implementations must not
     * depend on them.
     */
    public BaseDialog(App2 activity) {
        super(activity);
        this.activity = activity;
        repository = ServiceLocator.getInstance().getSharedCache();
        apiService = ServiceLocator.getInstance().getApiClient();
        inflater = LayoutInflater.from(activity);

        Analytics.getInstance().trackScreen(getReadableName());
    }

    /**
     * Runs close after 400 ms on this view's message queue.
     */
    public void closeDelayed() {
        BaseApplication.ignoreHcTag("BaseDialog  closeDelayed()");

        postDelayed(new Runnable() {
            @Override
            public void run() {
                close();
            }
        }, 400);
    }

    public void close() {
        BaseApplication.ignoreHcTag("BaseDialog  close()");

        try {
            // The parent is read now and kept final for the end listener, because the view may no
            // longer have one by the time the animation ends.
            final ViewGroup parent = (ViewGroup) getParent();

            if (UiUtils.isAnimationEnabled()) {
                ViewPropertyAnimator.animate(content)
                        .scaleY(1.3f)
                        .scaleX(1.3f)
                        .alpha(0)
                        .setDuration(300)
                        .setInterpolator(new DecelerateInterpolator());
                ViewPropertyAnimator.animate(content)
                        .alpha(0)
                        .setDuration(100);
                // Removal is tied to the end of the shadow fade, so the dialog stays in place
                // until both animations have run.
                ViewPropertyAnimator.animate(shadow)
                        .setDuration(300)
                        .alpha(0)
                        .setListener(new AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                if (parent != null) {
                                    parent.removeView(BaseDialog.this);

                                    int childCount = parent.getChildCount();
                                    // The parent container is hidden only when this was its last
                                    // child, so stacked dialogs keep it visible.
                                    if (childCount == 0) {
                                        parent.setVisibility(GONE);
                                    }
                                }
                            }
                        });
            } else {
                // Without animation the view is removed at once and the parent is hidden only
                // when no other children remain.
                parent.removeView(this);
                if (parent.getChildCount() == 0) {
                    parent.setVisibility(GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * clickTarget must be assigned before this call; if it is null, no close listener is set.
     */
    protected void setup() {
        setCloseClickListener();
    }

    protected abstract String getReadableName();

    protected void setCloseClickListener() {
        if (clickTarget != null) {
            clickTarget.setOnClickListener(view -> onCloseClick(view));
        }
    }

    private void onCloseClick(View view) {
        close();
    }

    protected void refreshAfterDelay() {
        // Refreshes after 2000 ms; new Handler() binds to the calling thread's Looper, so this
        // must run on a thread that has one.
        new Handler().postDelayed(()->refreshDevices(), 2000);
    }

    /**
     * Collects the ids of devices and asks the activity's update manager to refresh them; does
     * nothing when devices is null.
     */
    private void refreshDevices() {
        BaseApplication.ignoreAlarmLog("ALARM CLOSE PIN DIALOG REFRESH");
        List<Integer> list = new ArrayList<>();
        if(devices != null) {
            for(Device device: devices) {
                list.add(device.getId());
            }
            activity.getApiManager().requestRefresh(list);
        }
    }
}
