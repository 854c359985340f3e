/*
 * Draws a binary light switch in the top list, in a widget or in a room cell. initLayout inflates
 * a cell when none is recycled, binds views, picks the switch sub-layout for room placement, and
 * resolves child views in refresh through a tag-cached holder. It then wires listeners and draws
 * state. Devices with details also open a device dialog when the cell is tapped.
 */
package com.ralmefen.tablet.customViews;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.baseControls.BaseControl.Placement;
import com.ralmefen.backend.baseControls.BinarySwitchControl;
import com.ralmefen.backend.baseControls.ControlRange;
import com.ralmefen.backend.customViews.ControlBinarySlide;
import com.ralmefen.backend.customViews.ToggleButtonUiChangable;
import com.ralmefen.backend.model.BinarySwitchDevice;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;

public class LightControl extends BinarySwitchControl {

  private void initLayout(View convertView, ViewGroup root, Placement source) {
    BaseApplication.ignoreNetLog("ControlLight init");
    // A null convertView means there is no recycled cell, so one is inflated for the placement and
    // the range field.
    if (convertView == null) {
      this.convertView = (ViewGroup) inflateLayout(layoutInflater, root, source, range);
    }
    else {
      this.convertView = (ViewGroup) convertView;
    }
    this.source = source;
    bindViews(this.convertView);
    // Runs before refresh so that, for room placement, the switch views are searched inside
    // switchLayout.
    setupSwitchLayout(source);
    refresh();
    setLayoutVisibility(source);
    initListeners();
    update();
  }

  public static View inflateLayout(LayoutInflater inflater, ViewGroup root, Placement placement, ControlRange range) {
    // TOP placement picks by range: ROOM and SECTION get their own cells, and HOME gets the upper
    // frame layout. WIDGET placement uses widget_switch, and anything else falls back to the
    // devices cell. For example, WIDGET with any range inflates widget_switch.
    switch (placement) {
      case TOP: {
        switch (range) {
          case ROOM: {
            return inflater.inflate(R.layout.cell_toplist_lights_rooms, root, false);
          }
          case SECTION: {
            return inflater.inflate(R.layout.cell_toplist_lights_sections, root, false);
          }
          case HOME: {
            return inflater.inflate(R.layout.frame_upper_toplist_lights, root, false);
          }
          default: {
            return inflater.inflate(R.layout.cell_toplist_lights_devices, root, false);
          }
        }
      }
      case WIDGET: {
        return inflater.inflate(R.layout.widget_switch, root, false);
      }
      default: {
        return inflater.inflate(R.layout.cell_toplist_lights_devices, root, false);
      }
    }
  }

  static public class LightViewHolder {
    public ImageView imageView;
    public TextView titleText;
    public TextView subtitleText;
    public ControlBinarySlide onOffSlide;
    public ToggleButtonUiChangable toggleButton;
  }

  private void setupSwitchLayout(Placement source) {
    if (source == Placement.ROOM) {
      ControlFactory2.setupSubControlContainer(this, R.id.switchLayout);
      // Room cells also get a callback built by ControlFactory for the NORMAL control kind.
      callback = ControlFactory.create(convertView, device, DeviceListController.ControlKind.NORMAL);
    }
  }

  private void setLayoutVisibility(Placement source) {
  }

  @Override
  public void refresh() {
    // The superclass refresh runs first, so the view fields assigned below are the ones left after
    // refresh.
    super.refresh();
    Object tag = getSubControlContainer().getTag();
    // Reusing the holder stored on a recycled container skips the five findViewById calls.
    if (tag != null && tag instanceof LightViewHolder) {
      LightViewHolder holder = (LightViewHolder) tag;
      this.icon = holder.imageView;
      this.title = holder.titleText;
      this.roomLabel = holder.subtitleText;
      this.slide = holder.onOffSlide;
      this.toggle = holder.toggleButton;
    }
    else {
      LightViewHolder holder = new LightViewHolder();

      this.icon = (ImageView) this.convertView.findViewById(R.id.controlImage);
      this.title = (TextView) this.convertView.findViewById(R.id.controlTitle);
      this.roomLabel = (TextView) this.convertView.findViewById(R.id.controlSubtitle);

      this.slide = (ControlBinarySlide) getSubControlContainer().findViewById(R.id.controlOnOff);
      this.toggle = (ToggleButtonUiChangable) getSubControlContainer().findViewById(R.id.controlToggleButton);

      holder.imageView = this.icon;
      holder.titleText = this.title;
      holder.subtitleText = this.roomLabel;
      holder.onOffSlide = this.slide;
      holder.toggleButton = this.toggle;

      getSubControlContainer().setTag(holder);
    }

    // The row click opens the device dialog only for devices with details, and the handler casts
    // activity to MainActivity.
    if (this.device.hasDetails()) {
      getConvertView().setOnClickListener(this::onRootClick);
    }
    else {
      getConvertView().setOnClickListener(null);
    }
  }

  private void onRootClick(View view) {
    ((MainActivity) this.activity).dialogsManager.showWallPlug(this.device);
  }

  @Override
  protected void initListeners() {
    super.initListeners();
  }

  @Override
  public ViewGroup getConvertView() {
    return this.convertView;
  }

  public LightControl(App2 app, View convertView, ViewGroup root, BinarySwitchDevice device, Placement source) {
    super(app, device);
    BaseApplication.ignoreNetLog("ControlLight");
    initLayout(convertView, root, source);
  }
}
