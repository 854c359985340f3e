/*
 * Shows one of three things in a row, depending on the constructor used: a scene with a run
 * button, a room, or a section. updateView picks the label and icon for the range and prepares a
 * toast for the alarm-armed case. Only the scene branch wires the run button. Pressing run logs
 * analytics, then shows that toast if the alarm is armed, passes PIN-protected scenes to the alarm
 * state, or starts the scene directly. refresh and update do nothing, so the views change only
 * when updateView is called.
 */
package com.ralmefen.backend.baseControls;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsEvent;
import com.ralmefen.backend.icons.device.Icon;
import com.ralmefen.backend.icons.device.IconSet;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Scene;
import com.ralmefen.backend.model.Section;

public class SceneControl extends BaseControl {

    /**
     * Set by the constructor, and it determines which one of scene, room or section is non-null.
     */
    protected ControlRange range;

    protected Scene scene;
    protected Room room;
    protected Section section;

    // Views
    protected ImageView icon;
    protected TextView roomText;
    protected TextView nameText;
    protected Button actionButton;
    protected BaseControl.Placement holder;
    Toast toast;



    public SceneControl(App2 app, Room room) {
        super(app);
        this.room = room;
        range = ControlRange.ROOM;
    }

    /**
     * Call this after the views are assigned and before run can be pressed, because the click
     * listener shows the toast created here. The ROOM and SECTION branches use room and section,
     * which only the matching constructor sets.
     */
    @SuppressLint("ShowToast")
    protected void updateView() {
        switch (range) {
            case SECTION:
                IconSet.setIconByName("",icon,activity);
                nameText.setText(section.getName());
                break;
            case ROOM:
                Icon.setRoomIcon(room.getIcon(), icon, activity);
                nameText.setText(room.getName());
                roomText.setText(HomeCenterState.getInstance().getRoomsById().get(room.getHeatingDeviceId()).getName());
                break;
            default:
                nameText.setText(scene.getName());
                // Only the scene branch tolerates a layout without roomText.
                if (roomText != null) {
                    Room sceneRoom = HomeCenterState.getInstance().getGroupsById().get(scene.getRoomId());
                    roomText.setText(sceneRoom != null ? sceneRoom.getName() : "");
                }
                actionButton.setOnClickListener(runClickListener);
                IconSet.setIconByName(IconSet.getIconName(scene.getIconId()), icon, activity);
        }
        toast = Toast.makeText(getContext(), getResources().getString(AppResources.StringRes.start_scene_when_alarm), Toast.LENGTH_LONG);
    }


    public SceneControl(App2 app, Section section) {
        super(app);
        this.section = section;
        this.range = ControlRange.SECTION;
    }

    public SceneControl(App2 app, Scene scene) {
        super(app);
        this.scene = scene;
        this.range = ControlRange.SCENE;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void update() {
    }


    /**
     * The alarm state is read at click time, not when the view was built. PIN-protected scenes are
     * handed to the alarm state rather than started here.
     */
    View.OnClickListener runClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reportRunAnalytics();
            if (activity.getAlarmState().armed) {
                toast.show();
            } else {
                if (scene.getProtectedByPin()) {
                    activity.getAlarmState().startProtectedScene(scene);
                } else {
                    scene.execute(BaseApplication.getInstance(), BaseApplication.getInstance(), null);
                }
            }
        }
    };


    /**
     * Uses the placement name as the label when a placement is set, and an empty label otherwise.
     */
    private void reportRunAnalytics() {
        if(holder==null)
            Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.RUN_SCENE, AnalyticsEvent.APP, "");
        else
            Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.RUN_SCENE, AnalyticsEvent.APP, holder.name());
    }

    /**
     * Reads the scene's id, and scene is set only by the Scene constructor.
     */
    @Override
    public int getItemId() {
        return scene.getSceneId();
    }

    public static class SceneViewHolder {
        public ImageView icon;
        public TextView roomText;
        public TextView nameText;
        public Button actionButton;

    }
}
