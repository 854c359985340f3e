/*
 * Draws an arm/disarm alarm widget for the home, a room, a section or a single device, always
 * using the widget_alarms layout. Every constructor passes its scope to the AlarmSwitchControl
 * superclass and then runs initLayout. initLayout sets the root, binds views, resolves the icon,
 * title, subtitle and arm slider in refresh, then wires listeners and draws state. The child views
 * are cached in an AlarmViewHolder tag so a recycled widget skips the lookups.
 */
package com.ralmefen.tablet.customViews;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.api.DeviceQuery;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.baseControls.AlarmSwitchControl;
import com.ralmefen.backend.baseControls.BaseControl.Placement;
import com.ralmefen.backend.baseControls.ControlRange;
import com.ralmefen.backend.customViews.ControlBinarySlideArmDisarm;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.power.AlarmHelper;

public class AlarmWidgetControl extends AlarmSwitchControl {

  /**
   * Placement and range are ignored, so every caller gets widget_alarms.
   */
  public static View inflateLayout(LayoutInflater inflater, ViewGroup root, Placement placement, ControlRange range) {
    return inflater.inflate(R.layout.widget_alarms, root, false);
  }

  public AlarmWidgetControl(App2 app, View convertView, ViewGroup root, Placement source) {
    super(app);
    initLayout(convertView, root, source);
  }

  public AlarmWidgetControl(App2 app, View convertView, ViewGroup root, Room parentRoom, Placement source) {
    super(app, parentRoom);
    initLayout(convertView, root, source);
  }

  public AlarmWidgetControl(App2 app, View convertView, ViewGroup root, Section parentSection, Placement source) {
    super(app, parentSection);
    initLayout(convertView, root, source);
  }

  public AlarmWidgetControl(App2 app, View convertView, ViewGroup root, Device device, Placement source) {
    super(app, device);
    BaseApplication.ignoreNetLog("ControlLight");
    initLayout(convertView, root, source);
  }

  private void initLayout(View convertView, ViewGroup root, Placement source) {
    if (convertView == null) {
      this.convertView = (ViewGroup) inflateLayout(layoutInflater, root, source, range);
    }
    else {
      this.convertView = (ViewGroup) convertView;
    }
    // source is stored before bindViews, so every later step sees the current placement; the two
    // placement hooks below are empty.
    this.source = source;
    bindViews(this.convertView);
    setupPlacementLayout(source);
    refresh();
    setLayoutVisibility(source);
    initListeners();
    update();
  }

  @Override
  public void refresh() {
    BaseApplication.ignoreHcLog("TAG ____ SET LAYOUT");
    Object tag = getSubControlContainer().getTag();
    // No tag, or a tag that is not an AlarmViewHolder, leads to fresh lookups and to the tag being
    // replaced.
    if (tag != null && tag instanceof AlarmViewHolder) {
      AlarmViewHolder holder = (AlarmViewHolder) tag;
      this.icon = holder.imageView;
      this.title = holder.titleText;
      this.roomLabel = holder.subtitleText;
      this.armSlider = holder.armDisarmSlide;
    }
    else {
      AlarmViewHolder holder = new AlarmViewHolder();

      this.icon = (ImageView) this.convertView.findViewById(R.id.controlImage);
      this.title = (TextView) this.convertView.findViewById(R.id.controlTitle);
      this.roomLabel = (TextView) this.convertView.findViewById(R.id.controlSubtitle);

      // The arm slider lives in the sub-control container, while the header views come from the
      // whole widget.
      this.armSlider = (ControlBinarySlideArmDisarm) getSubControlContainer().findViewById(R.id.controlArmDisarm);

      holder.imageView = this.icon;
      holder.titleText = this.title;
      holder.subtitleText = this.roomLabel;
      holder.armDisarmSlide = this.armSlider;

      getSubControlContainer().setTag(holder);
    }
  }

  private void setupPlacementLayout(Placement source) {
  }

  private void setLayoutVisibility(Placement source) {
  }

  @Override
  protected void setAlarmDrawableForArmAlarmState(DeviceQuery.DeviceStatus state) {
    // The widget shows the alarm unit icon for the state, unlike ToplistAlarmControl and
    // SensorAlarmControl, which use getAlarmStatusIcon.
    icon.setImageResource(AlarmHelper.getAlarmUnitIcon(state));
  }

  @Override
  protected void initListeners() {
    super.initListeners();
  }

  @Override
  public ViewGroup getConvertView() {
    return this.convertView;
  }

  /**
   * Stored as the sub-control container's tag, its fields match the four views that refresh
   * assigns.
   */
  public static class AlarmViewHolder {
    public ImageView imageView;
    public TextView titleText;
    public TextView subtitleText;
    public ControlBinarySlideArmDisarm armDisarmSlide;
  }
}
