/*
 * Shows a scene model as a timer-style row in cell_list_device, reusing the given view when there
 * is one. Setup runs in a fixed order. hideButtons hands R.id.alarmSceneLayout to
 * ControlFactory2.setupSubControlContainer, then refresh finds the icon, texts and play/stop/undo
 * controls and caches them in a TimerViewHolder on the sub-control container's tag. showButtons
 * then resizes the title and subtitle. Listeners are bound and the superclass's update finishes
 * the setup.
 */
package com.ralmefen.tablet.customViews;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.baseControls.TimerControl;
import com.ralmefen.backend.model.SceneModel;
import com.ralmefen.tablet.R;

public class AlarmSceneCell extends TimerControl {

    public AlarmSceneCell(App2 app, SceneModel scene, View convertView, ViewGroup parent) {
        super(app, scene);
        initView(convertView, parent);
    }

    private void initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            this.convertView = (ViewGroup) inflateCell(layoutInflater, parent);
        } else {
            this.convertView = (ViewGroup) convertView;
        }

        bindViews(this.convertView);
        // hideButtons runs first because refresh looks up the play, stop, undo, countdown, status
        // and undo-row views inside getSubControlContainer(). showButtons must follow refresh
        // because it reads titleText and subtitleText, which refresh assigns.
        hideButtons();
        refresh();
        showButtons();
        bindListeners();
        super.update();
    }

    @Override
    public ViewGroup getConvertView() {
        return convertView;
    }

    public static View inflateCell(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.cell_list_device, parent, false);
    }

    private void hideButtons() {
        ControlFactory2.setupSubControlContainer(this, R.id.alarmSceneLayout);
    }

    @Override
    public void refresh () {
        Object tag = getSubControlContainer().getTag();

        // Reuse the view holder kept in the container's tag, or create a new one.
        if (tag == null || !(tag instanceof TimerViewHolder)) {

            // If no view holder is present; create a new one and find its views.
            TimerViewHolder viewHolder = new TimerViewHolder();
            icon = (ImageView) convertView.findViewById(R.id.controlImage);
            titleText = (TextView) convertView.findViewById(R.id.controlTitle);
            subtitleText = (TextView) convertView.findViewById(R.id.controlSubtitle);
            primaryButton = (Button) getSubControlContainer().findViewById(R.id.controlScenePlay);
            secondaryButton = (Button) getSubControlContainer().findViewById(R.id.controlSceneStop);
            tertiaryButton = (Button) getSubControlContainer().findViewById(R.id.controlSceneUndo);
            statusText = (TextView) getSubControlContainer().findViewById(R.id.controlSceneCountdown);
            actionText = (TextView) getSubControlContainer().findViewById(R.id.controlStatus);
            buttonRow = (ViewGroup) getSubControlContainer().findViewById(R.id.controlSceneUndoContainer);
            // Fields are stored under the holder's own slot names: titleText goes in nameText,
            // subtitleText in roomText and actionText in timeText. The read-back branch below uses
            // the same mapping, so both sides must change together.
            viewHolder.icon = icon;
            viewHolder.nameText = titleText;
            viewHolder.roomText = subtitleText;
            viewHolder.primaryButton = primaryButton;
            viewHolder.secondaryButton = secondaryButton;
            viewHolder.tertiaryButton = tertiaryButton;
            viewHolder.statusText = statusText;
            viewHolder.timeText = actionText;
            viewHolder.buttonRow = buttonRow;

            // Set as tag of container view.
            getSubControlContainer().setTag(viewHolder);
        } else {
            TimerViewHolder vh = (TimerViewHolder) tag;
            icon = vh.icon;
            titleText = vh.nameText;
            subtitleText = vh.roomText;
            primaryButton = vh.primaryButton;
            secondaryButton = vh.secondaryButton;
            tertiaryButton = vh.tertiaryButton;
            statusText = vh.statusText;
            actionText = vh.timeText;
            buttonRow = vh.buttonRow;
        }
    }

    private void showButtons() {
        // Narrows the title and subtitle to the small room-list cell width, as the other room cells do.
        titleText.getLayoutParams().width = DeviceListController.cellWidthSmall;
        subtitleText.getLayoutParams().width = DeviceListController.cellWidthSmall;
    }
}
