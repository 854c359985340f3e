/*
 * Binds a barrier device row to an existing cell, with open and close buttons handled by the
 * DeviceButtonsControl base. initLayout sets the root and placement, binds views, picks the
 * barrier sub-layout for room placement, resolves the header and buttons in refresh, then wires
 * the buttons and draws state.
 */
package com.ralmefen.tablet.customViews;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.baseControls.BaseControl.Placement;
import com.ralmefen.backend.baseControls.DeviceButtonsControl;
import com.ralmefen.backend.model.Barrier;
import com.ralmefen.tablet.R;

public class BarrierControl extends DeviceButtonsControl {

  public BarrierControl(App2 app, View convertView, ViewGroup root, Barrier device, Placement source) {
    super(app, device);
    initLayout(convertView, root, source);
  }

  private void initLayout(View view, ViewGroup root, Placement source) {
    BaseApplication.ignoreNetLog("ControlLight init");
    this.convertView = (ViewGroup) view;
    this.placement = source;
    bindViews(this.convertView);
    setBarrierLayout(source);
    refresh();
    setLayoutVisibility(source);
    bindButtons();
    update();
  }

  private void setBarrierLayout(Placement source) {
    // Only ROOM placement switches the sub-control container to barrierLayout. Elsewhere the
    // buttons are searched in whatever container bindViews set up.
    if (source == Placement.ROOM) {
      ControlFactory2.setupSubControlContainer(this, R.id.barrierLayout);
    }
  }

  private void setLayoutVisibility(Placement source) {
  }

  @Override
  public void refresh() {
    icon = (ImageView) this.convertView.findViewById(R.id.controlImage);
    nameText = (TextView) this.convertView.findViewById(R.id.controlTitle);
    roomText = (TextView) this.convertView.findViewById(R.id.controlSubtitle);
    // The open button is the primary action (open) and the close button the secondary one (close).
    primaryButton = (Button) getSubControlContainer().findViewById(R.id.barrierOpenButton);
    secondaryButton = (Button) getSubControlContainer().findViewById(R.id.barrierCloseButton);
  }

  @Override
  protected void bindButtons() {
    super.bindButtons();
  }

  @Override
  public ViewGroup getConvertView() {
    return this.convertView;
  }
}
