/*
 * Renders an alarm entry for a device, a room, a section or the whole home, picking a cell layout
 * from the placement and range. initLayout sets the root and placement, then binds views, resolves
 * child views in refresh, attaches the top-list click behaviour in initViews, and draws state
 * through update. This order matters because later steps read fields set by earlier ones. Child
 * view references are cached in a ViewHolder tag so a recycled cell skips the lookups. In the top
 * list, clicks either toggle the cell's alarm devices in the arm/disarm selection or open the
 * alarm list for the room or section.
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
import com.ralmefen.backend.baseControls.AlarmBaseControl;
import com.ralmefen.backend.baseControls.BaseControl.Placement;
import com.ralmefen.backend.baseControls.ControlRange;
import com.ralmefen.backend.customViews.AlarmSeekBar;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.model.AlarmDevice2;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.TopNavigationFragment;
import com.ralmefen.tablet.ToplistFragment;
import com.ralmefen.tablet.power.AlarmHelper;
import com.ralmefen.tablet.power.ArmDisarmSelector;

public class ToplistAlarmControl extends AlarmBaseControl {

  /**
   * Only TOP placement distinguishes ranges. ROOM uses the rooms cell, SECTION and HOME share the
   * sections cell, and any other range or placement uses the devices cell. For example, TOP with
   * HOME inflates cell_toplist_alarms_sections, and any non-TOP placement inflates
   * cell_toplist_alarms_devices.
   */
  public static View inflateLayout(LayoutInflater inflater, ViewGroup root, Placement placement, ControlRange range) {
    switch (placement) {
      case TOP: {
        switch (range) {
          case ROOM: {
            return inflater.inflate(R.layout.cell_toplist_alarms_rooms, root, false);
          }
          case SECTION: {
            return inflater.inflate(R.layout.cell_toplist_alarms_sections, root, false);
          }
          case HOME: {
            return inflater.inflate(R.layout.cell_toplist_alarms_sections, root, false);
          }
          default: {
            return inflater.inflate(R.layout.cell_toplist_alarms_devices, root, false);
          }
        }
      }
      default: {
        return inflater.inflate(R.layout.cell_toplist_alarms_devices, root, false);
      }
    }

  }

  public ToplistAlarmControl(App2 app, View convertView, ViewGroup root, AlarmDevice2 device, Placement source) {
    super(app, device);
    initLayout(convertView, root, source);
  }

  public ToplistAlarmControl(App2 app, View convertView, ViewGroup root, Room parentRoom, Placement source) {
    super(app, parentRoom);
    initLayout(convertView, root, source);
  }

  public ToplistAlarmControl(App2 app, View convertView, ViewGroup root, Section parentSection, Placement source) {
    super(app, parentSection);
    initLayout(convertView, root, source);
  }

  /**
   * Each constructor passes its scope to the matching superclass constructor and then runs the
   * same initLayout.
   */
  public ToplistAlarmControl(App2 app, View convertView, ViewGroup root, Placement source) {
    super(app);
    initLayout(convertView, root, source);
  }

  private void initLayout(View convertView, ViewGroup root, Placement source) {
    if (convertView == null) {
      // A null convertView means there is no recycled cell, so a new one is inflated for this
      // placement and the range field.
      this.convertView = (ViewGroup) inflateLayout(layoutInflater, root, source, range);
    }
    else {
      this.convertView = (ViewGroup) convertView;
    }
    // placement is assigned before initViews and update because both compare it with
    // Placement.TOP.
    this.placement = source;
    bindViews(this.convertView);
    refresh();
    initViews();
    update();
  }

  @Override
  protected void initViews() {
    super.initViews();
    // The listener is attached only for TOP placement outside the HOME range, and only when the
    // host is a MainActivity, since the click handler casts activity to MainActivity.
    if (placement == Placement.TOP && range != ControlRange.HOME && activity instanceof MainActivity) {
      this.convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ToplistFragment toplistFragment = TopNavigationFragment.getToplistFragment((MainActivity) activity);
          ArmDisarmSelector armDisarmSelector = ((MainActivity) activity).getArmDisarmSelector();
          // While the selector is active, a click adds or removes this cell's alarm devices from
          // the selection, and update then redraws the selected overlay through
          // updateSeekbarVisibility. Otherwise room and section cells open the alarm list for that
          // room or section, and other ranges do nothing.
          if (armDisarmSelector.isSelecting()) {
            armDisarmSelector.toggleSelection(UiUtils.filterByClass(devices, AlarmDevice2.class));
            update();
          }
          else if (range == ControlRange.ROOM || range == ControlRange.SECTION) {
            if (range == ControlRange.ROOM) {
              toplistFragment.showAlarmsDevice(room);
            }
            else if (range == ControlRange.SECTION) {
              toplistFragment.showAlarmsDevice(section);
            }
          }
        }
      });
    }
  }

  @Override
  public void refresh() {
    BaseApplication.ignoreHcLog("TAG ____ SET LAYOUT");
    // A recycled cell carries a ViewHolder tag from an earlier refresh, so its cached views are
    // reused instead of being searched again.
    Object tag = getSubControlContainer().getTag();
    if (tag != null && tag instanceof ViewHolder) {
      BaseApplication.ignoreHcLog("TAG FROM TAG");
      ViewHolder holder = (ViewHolder) tag;
      this.icon = holder.icon;
      this.nameText = holder.nameText;
      this.roomText = holder.roomText;
      this.timeText = holder.timeText;
      this.armSwitch = holder.armSwitch;
      this.seekBar = holder.seekBar;
      this.armTimeText = holder.armTimeText;
      this.deviceNameText = holder.deviceNameText;
      // The holder stores dotImage under alarmIcon and alarmIcon under dotImage, and this branch
      // reads them back crossed. The two swaps cancel, so each field gets the same view a fresh
      // lookup would give.
      this.alarmIcon = holder.dotImage;
      this.dotImage = holder.alarmIcon;
      this.normalContent = holder.normalContent;
      this.countdownContent = holder.countdownContent;
      this.contentView = holder.contentView;
    }
    else {
      BaseApplication.ignoreHcLog("TAG NEW TAG");
      ViewHolder holder = new ViewHolder();
      this.icon = (ImageView) this.convertView.findViewById(R.id.controlImage);
      this.nameText = (TextView) this.convertView.findViewById(R.id.controlTitle);
      this.roomText = (TextView) this.convertView.findViewById(R.id.controlSubtitle);
      this.armTimeText = (TextView) getSubControlContainer().findViewById(R.id.controlLastBreachedAgo);
      this.deviceNameText = (TextView) getSubControlContainer().findViewById(R.id.controlLastBreachedText);
      this.dotImage = (ImageView) getSubControlContainer().findViewById(R.id.controlDot);
      this.alarmIcon = (ImageView) getSubControlContainer().findViewById(R.id.controlLastBreachedImage);
      this.seekBar = (AlarmSeekBar) getSubControlContainer().findViewById(R.id.controlAlarmSeekbar);
      this.normalContent = (ViewGroup) getSubControlContainer().findViewById(R.id.controlLastBreachedLayout);
      this.countdownContent = (ViewGroup) getSubControlContainer().findViewById(R.id.controlTimeToArmAlarmLayout);
      this.timeText = (TextView) getSubControlContainer().findViewById(R.id.controlTimeToArmAlarm);
      this.contentView = getSubControlContainer().findViewById(R.id.controlSelectedLayout);

      holder.icon = this.icon;
      holder.nameText = this.nameText;
      holder.roomText = this.roomText;
      holder.timeText = this.timeText;
      holder.armSwitch = this.armSwitch;
      holder.seekBar = this.seekBar;
      holder.armTimeText = this.armTimeText;
      holder.deviceNameText = this.deviceNameText;
      holder.alarmIcon = this.dotImage;
      holder.dotImage = this.alarmIcon;
      holder.normalContent = this.normalContent;
      holder.countdownContent = this.countdownContent;
      holder.contentView = this.contentView;

      getSubControlContainer().setTag(holder);
    }
  }

  @Override
  public void update() {
    super.update();
    updateSeekbarVisibility();
  }

  private void updateSeekbarVisibility() {
    // At TOP placement the selected overlay is shown only when the selector is active and every
    // alarm device of this cell is selected, and is hidden in every other case. Outside TOP its
    // visibility is left untouched. At TOP, activity must be a MainActivity or the cast throws
    // ClassCastException.
    if (this.placement == Placement.TOP && contentView != null) {
      ArmDisarmSelector armDisarmSelector = ((MainActivity) activity).getArmDisarmSelector();
      if (armDisarmSelector != null && armDisarmSelector.isSelecting() && armDisarmSelector.areAllSelected(UiUtils.filterByClass(this.devices, AlarmDevice2.class))) {
        contentView.setVisibility(View.VISIBLE);
      }
      else {
        contentView.setVisibility(View.GONE);
      }
    }
  }

  @Override
  protected void bindChildViews() {
    getConvertView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // isAlarmEnabled always returns false in this class, so this listener never toggles the
        // selection.
        if (isAlarmEnabled()) {
          toggleSelected();
        }
      }
    });
  }

  @Override
  protected void setDotDrawableForArmAlarmState(DeviceQuery.DeviceStatus state) {
    this.dotImage.setImageResource(AlarmHelper.getAlarmDotIcon(state));
  }

  @Override
  protected void setAlarmDrawableForArmAlarmState(DeviceQuery.DeviceStatus state) {
    this.icon.setImageResource(AlarmHelper.getAlarmStatusIcon(state));
  }

  @Override
  @Deprecated
  protected boolean isAlarmEnabled() {
    return false;
  }

  @Override
  protected void refreshViews() {
  }
}
