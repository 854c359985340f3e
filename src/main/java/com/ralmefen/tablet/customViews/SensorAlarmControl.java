/*
 * Binds an alarm sensor row inside an existing device-list cell. No layout is inflated, so
 * convertView must already be the cell. initLayout binds the root, switches the sub-control
 * container to the sensor alarm layout and shows the last-breached area, then resolves child
 * views, initialises them and draws state. refresh looks up every child view on each call without
 * a cached holder, and the state icons come from AlarmHelper.
 */
package com.ralmefen.tablet.customViews;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.api.DeviceQuery;
import com.ralmefen.backend.baseControls.AlarmBaseControl;
import com.ralmefen.backend.baseControls.BaseControl.Placement;
import com.ralmefen.backend.customViews.AlarmSeekBar;
import com.ralmefen.backend.customViews.ControlBinarySlideArmDisarm;
import com.ralmefen.backend.model.AlarmDevice2;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.power.AlarmHelper;

public class SensorAlarmControl extends AlarmBaseControl {


  public SensorAlarmControl(App2 app, View convertView, ViewGroup root, AlarmDevice2 device, Placement source) {
    super(app, device);
    initLayout(convertView, root, source);
  }

  private void initLayout(View convertView, ViewGroup root, Placement source) {
    // There is no inflation branch here, unlike the other controls, so the caller must pass an
    // existing cell.
    this.convertView = (ViewGroup) convertView;
    this.placement = source;
    bindViews(this.convertView);
    // Runs before refresh so that refresh searches the container chosen here,
    // R.id.sensorAlarmLayout, together with the last-breached area shown in NORMAL kind.
    setLayoutVisibility(source);
    refresh();
    initViews();
    update();
  }

  /**
   * The source argument is not used, so every sensor row gets the same container and the same
   * last-breached display.
   */
  private void setLayoutVisibility(Placement source) {
    ControlFactory2.setupSubControlContainer(this, R.id.sensorAlarmLayout);
    DeviceListController.showLastBreached(activity, convertView, DeviceListController.ControlKind.NORMAL);
  }

  @Override
  public void refresh() {
    this.icon = (ImageView) this.convertView.findViewById(R.id.controlImage);
    this.nameText = (TextView) this.convertView.findViewById(R.id.controlTitle);
    this.roomText = (TextView) this.convertView.findViewById(R.id.controlSubtitle);
    this.dotImage = (ImageView) getSubControlContainer().findViewById(R.id.controlDot);
    this.alarmIcon = (ImageView) getSubControlContainer().findViewById(R.id.controlLastBreachedImage);
    this.seekBar = (AlarmSeekBar) getSubControlContainer().findViewById(R.id.controlAlarmSeekbar);
    this.normalContent = (ViewGroup) getSubControlContainer().findViewById(R.id.controlLastBreachedLayout);
    this.countdownContent = (ViewGroup) getSubControlContainer().findViewById(R.id.controlTimeToArmAlarmLayout);
    this.timeText = (TextView) getSubControlContainer().findViewById(R.id.controlTimeToArmAlarm);
    this.contentView = getSubControlContainer().findViewById(R.id.controlSelectedLayout);
    // armTimeText and the three header views come from the whole cell, while every other child
    // view comes from the sub-control container.
    this.armTimeText = (TextView) this.convertView.findViewById(R.id.controlBottomRightLabel);
    this.armSwitch = (ControlBinarySlideArmDisarm) getSubControlContainer().findViewById(R.id.controlOnOff);
  }

  @Override
  protected void setDotDrawableForArmAlarmState(DeviceQuery.DeviceStatus state) {
    dotImage.setImageResource(AlarmHelper.getAlarmDotIcon(state));
  }


  @Override
  protected void initViews() {
    super.initViews();
  }

  @Override
  @Deprecated
  protected boolean isAlarmEnabled() {
    return false;
  }

  @Override
  protected void bindChildViews() {
  }

  @Override
  protected void setAlarmDrawableForArmAlarmState(DeviceQuery.DeviceStatus state) {
    icon.setImageResource(AlarmHelper.getAlarmStatusIcon(state));
  }

  @Override
  protected void refreshViews() {
  }
}
