/*
 * Builds the tablet's control-panel button dialog. It hands the base ButtonDialog its views plus a
 * GradientColors palette, maps button keys to icon drawables, and sets what the two dialog buttons
 * do. The base class asks drawableForButton for an icon for each key and calls the click hooks.
 * The negative hook closes only this dialog and then reports the close. The positive hook closes
 * every dialog that the activity's dialog manager tracks.
 */
package com.ralmefen.tablet.theme;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.model.Profile;
import com.ralmefen.dialog.ButtonDialog;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;

public class ControlButtonDialog extends ButtonDialog {

    public ControlButtonDialog(App2 app, ViewGroup root, Profile profile,
            TextView dialogTitle, TextView dialogMessage, ScrollView dialogScrollView,
            ProgressBar progress, ImageView icon){
        // A new GradientColors is built for every dialog, so each instance gets its own palette
        // arrays rather than sharing one.
        super(app, root, profile, dialogTitle, dialogMessage, dialogScrollView,
                progress, icon, new GradientColors());
    }

    @Override
    protected Drawable drawableForButton(String key){
        // Keys are compared in order and the first match wins. A null key throws
        // NullPointerException at the first equals call, because key is the receiver.
        if (key.equals("com_ralmefen_default_ButtonGateway1"))
            return context.getDrawable(R.drawable.gate1_icon_ex);
        if (key.equals("com_ralmefen_default_ButtonGateway2"))
            return context.getDrawable(R.drawable.gate2_icon_ex);
        // The recording-state key reuses the stop icon. The hack record key gives the same record
        // icon as the default record key further down.
        if (key.equals("com_ralmefen_hack_ButtonIsRecording"))
            return context.getDrawable(R.drawable.control_stop_icon);
        if (key.equals("com_ralmefen_hack_ButtonRecord"))
            return context.getDrawable(R.drawable.control_record_icon);
        if (key.equals("com_ralmefen_default_ButtonUp"))
            return context.getDrawable(R.drawable.control_up_icon);
        if (key.equals("com_ralmefen_default_ButtonDown"))
            return context.getDrawable(R.drawable.control_down_icon);
        if (key.equals("com_ralmefen_default_ButtonLeft"))
            return context.getDrawable(R.drawable.control_left_icon);
        if (key.equals("com_ralmefen_default_ButtonRight"))
            return context.getDrawable(R.drawable.control_right_icon);
        if (key.equals("com_ralmefen_default_ButtonPlus"))
            return context.getDrawable(R.drawable.control_volume_up_icon);
        if (key.equals("com_ralmefen_default_ButtonMinus"))
            return context.getDrawable(R.drawable.control_volume_down_icon);
        // Play has no icon of its own and reuses the right-arrow icon, so the Play and Right
        // buttons look the same.
        if (key.equals("com_ralmefen_default_ButtonPlay"))
            return context.getDrawable(R.drawable.control_right_icon);
        if (key.equals("com_ralmefen_default_ButtonEject"))
            return context.getDrawable(R.drawable.control_eject_icon);
        if (key.equals("com_ralmefen_default_ButtonStop"))
            return context.getDrawable(R.drawable.control_stop_icon);
        if (key.equals("com_ralmefen_default_ButtonBack"))
            return context.getDrawable(R.drawable.control_left2_icon);
        if (key.equals("com_ralmefen_default_ButtonNext"))
            return context.getDrawable(R.drawable.control_right2_icon);
        if (key.equals("com_ralmefen_default_ButtonFastForward"))
            return context.getDrawable(R.drawable.control_fast_forward_icon);
        if (key.equals("com_ralmefen_default_ButtonFastRewind"))
            return context.getDrawable(R.drawable.control_fast_rewind_icon);
        if (key.equals("com_ralmefen_default_ButtonPause"))
            return context.getDrawable(R.drawable.control_pause_icon);
        if (key.equals("com_ralmefen_default_ButtonRecord"))
            return context.getDrawable(R.drawable.control_record_icon);
        if (key.equals("com_ralmefen_default_ButtonMute"))
            return context.getDrawable(R.drawable.control_mute_icon);
        if (key.equals("com_ralmefen_default_ButtonExit"))
            return context.getDrawable(R.drawable.control_exit_icon);
        if (key.equals("com_ralmefen_default_ButtonSource"))
            return context.getDrawable(R.drawable.control_source_icon);
        if (key.equals("com_ralmefen_default_ButtonPower"))
            return context.getDrawable(R.drawable.control_power_icon);
        // Any key not listed, including an empty string, gets null. How a button with a null
        // drawable is shown is left to the base dialog.
        return null;
    }

    @Override
    protected boolean isCancelable() {
        return true;
    }

    @Override
    protected void onNegativeClick(DialogInterface dialog) {
        // The dialog is dismissed before onCloseRequested runs, so any close handling sees it
        // already gone.
        UiUtils.dismissDialog(dialog);
        this.onCloseRequested();
    }

    @Override
    protected void onPositiveClick(DialogInterface dialog) {
        UiUtils.dismissDialog(dialog);
        // Uses the dialog manager of the MainActivity singleton to close every tracked dialog, not
        // just this one. onCloseRequested is not called on this path.
        MainActivity.getInstance().dialogsManager.closeTopDialog();
    }

}
