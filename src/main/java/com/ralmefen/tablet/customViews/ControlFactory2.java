/*
 * Builds the on-screen controls for home-automation items, choosing the control class from the
 * item's control type, its range and where it is placed. createWidgetControl looks up a widget's
 * backing object in the HomeCenterState singleton and passes it to createControl. Both
 * createControl and inflateControlView delegate to createControlObject, whose boolean flag chooses
 * between building a full control and only inflating its layout. createRoomControl instead picks a
 * room-placed control purely from the item's runtime class, while isVisibleControl and
 * filterVisibleControls decide which devices get a control at all. setupSubControlContainer and
 * hideChildViewGroups adjust a control's view tree so that only one child container is visible.
 */
package com.ralmefen.tablet.customViews;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.CallbackContracts;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.baseControls.BaseControl;
import com.ralmefen.backend.baseControls.ControlRange;
import com.ralmefen.backend.baseControls.ControlType;
import com.ralmefen.backend.helpers.CameraImages;
import com.ralmefen.backend.model.AccelerometerDevice;
import com.ralmefen.backend.model.Alarm;
import com.ralmefen.backend.model.AlarmDevice2;
import com.ralmefen.backend.model.AlarmKeypadDevice;
import com.ralmefen.backend.model.AlarmPanelDevice;
import com.ralmefen.backend.model.AlarmZoneDevice;
import com.ralmefen.backend.model.BarrierDevice;
import com.ralmefen.backend.model.BinarySwitchDevice;
import com.ralmefen.backend.model.BreachSensor;
import com.ralmefen.backend.model.CameraDevice;
import com.ralmefen.backend.model.CentralSceneDevice;
import com.ralmefen.backend.model.Camera;
import com.ralmefen.backend.model.ClimateDevice;
import com.ralmefen.backend.model.ControlPanelDevice;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.GenericDevice;
import com.ralmefen.backend.model.Profile;
import com.ralmefen.backend.model.RgbDevice;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Scene;
import com.ralmefen.backend.model.SceneModel;
import com.ralmefen.backend.model.Section;
import com.ralmefen.backend.model.SensorDevice;
import com.ralmefen.backend.model.SensorViewDevice;
import com.ralmefen.backend.model.SimpleDevice;
import com.ralmefen.backend.model.Value2Device;
import com.ralmefen.backend.model.heating_zone.HeatingZone;
import com.ralmefen.backend.model.thermostat.DanfossThermostatDevice;
import com.ralmefen.backend.model.thermostat.ModeThermostatDevice;
import com.ralmefen.backend.model.thermostat.NestThermostatDevice;
import com.ralmefen.backend.model.thermostat.SetpointThermostatDevice;
import com.ralmefen.backend.model.thermostat.StateThermostatDevice;
import com.ralmefen.backend.model.thermostat.StatusThermostatDevice;
import com.ralmefen.tablet.widgets.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Holds no state of its own; every member is static, and the only shared state it reads is the
 * HomeCenterState singleton.
 */
public class ControlFactory2 {


    /**
     * Resolves the widget's backing object from its range and id, then builds the control with
     * WIDGET placement. The application argument is passed through unchanged.
     */
    public static BaseControl createWidgetControl(App2 application, LayoutInflater inflater, View convertView, ViewGroup contentView,
                                                  Widget widget) {
        // Stays null for any range the switch below does not list, and createControl then receives
        // null as the object.
        CallbackContracts.Marker object = null;

        //load item
        switch (widget.range) {
            case DEVICE:
                // A four-camera widget carries a list of ids instead of one id, so it gets a
                // FourCameraArgs bundle rather than a single plugin lookup.
                if (widget.deviceType == ControlType.CAMERA_4) {
                    object = loadWidgetDevices(application, widget);
                } else {
                    object = HomeCenterState.getInstance().getPluginsById().get(widget.id);
                }
                break;
            // Each range reads a different HomeCenterState map, always keyed by widget.id: ROOM
            // reads the groups map, SECTION the rooms map and SCENE the sections map.
            case ROOM:
                object = HomeCenterState.getInstance().getGroupsById().get(widget.id);
                break;
            case SECTION:
                object = HomeCenterState.getInstance().getRoomsById().get(widget.id);
                break;
            case SCENE:
                object = HomeCenterState.getInstance().getSectionsById().get(widget.id);
                break;
        }

        // Placement is always WIDGET here, so a CLIMATE widget takes the widget-only branch in
        // createControlObject.
        return createControl(application, inflater, convertView, contentView, object, widget.deviceType, widget.range, BaseControl.Placement.WIDGET);

    }

    /**
     * Packs the devices for a four-camera widget into one FourCameraArgs so it can travel through
     * the single Marker parameter of createControl.
     */
    private static CallbackContracts.Marker loadWidgetDevices(App2 application, Widget widget) {
        FourCameraControl.FourCameraArgs args = new FourCameraControl.FourCameraArgs();

        args.items = new ArrayList<>();
        // Adds items in the same order as widget.ids, so each camera keeps its slot. Whatever the
        // lookup returns for an id is added as it is.
        for (Integer id : widget.ids) {
            Device control = HomeCenterState.getInstance().getPluginsById().get(id);
            args.items.add(control);
        }
        return args;
    }

    /**
     * Same dispatch as inflateControlView, but with the flag set to true, so a constructed control
     * is expected and the result is cast to BaseControl.
     */
    public static BaseControl createControl(App2 application, LayoutInflater inflater, View convertView, ViewGroup contentView,
                                            CallbackContracts.Marker object, ControlType deviceType, ControlRange range, BaseControl.Placement placement) {
        return (BaseControl) createControlObject(application, inflater, convertView, contentView, object, deviceType, range, placement, true);
    }

    /**
     * Dispatches first on deviceType and then on range or placement. When createControl is true it
     * returns a new control built around object. When it is false, most branches return only an
     * inflated layout and leave object unused. The BLIND case, and thermostats that have no
     * dedicated control, leave the first switch and are handled by the blinds switch at the end.
     * The DOORLOCK/SWITCH, widget-placed CLIMATE, ZONE and camera-with-object branches do not
     * consult the flag the same way, as noted at each of them.
     */
    public static Object createControlObject(App2 application, LayoutInflater inflater, View convertView, ViewGroup contentView,
                                             CallbackContracts.Marker object, ControlType deviceType, ControlRange range, BaseControl.Placement placement,
                                             boolean createControl) {
        BaseApplication.ignoreNetLog("CONTROL CREATE: " + deviceType + " " + range + " " + createControl);
        // The label lets an inner switch jump straight to the trailing blinds switch with break
        // typeSwitch. The plain break in the BLIND case reaches the same point.
        typeSwitch:
        switch (deviceType) {
            // Every branch of the inner switch returns, so LIGHT never falls through into
            // DOORLOCK.
            case LIGHT: {
                BaseApplication.ignoreNetLog("Control  DEFAULT case");
                // ranges are matched by their position in ControlRange; any later range is a single device
                switch (range.ordinal()) {
                    // Ordinals above 2 are treated as a single device: object is cast to Device,
                    // and true is passed as the last argument. The alarm path further down passes
                    // false in the same position.
                    default:
                        if (createControl) {
                            BaseApplication.ignoreNetLog("create ControlLight");
                            return new LightControl2(application, convertView, contentView, (Device) object, placement, true);
                        } else {
                            return LightControl2.inflateLayout(inflater, contentView, placement, range);
                        }
                    // Ordinal 2 casts object to Room and ordinal 1 casts it to Section. Every
                    // ordinal inflates the same LightControl2 layout when only a layout is wanted.
                    case 2:
                        if (createControl) {
                            return new LightControl2(application, convertView, contentView, (Room) object, placement);
                        } else {
                            return LightControl2.inflateLayout(inflater, contentView, placement, range);
                        }
                    case 1:
                        if (createControl) {
                            return new LightControl2(application, convertView, contentView, (Section) object, placement);
                        } else {
                            return LightControl2.inflateLayout(inflater, contentView, placement, range);
                        }
                    case 0:
                        if (createControl) {
                            // Ordinal 0 uses the constructor that takes no model object, so
                            // whatever was passed as object is ignored.
                            return new LightControl2(application, convertView, contentView, placement);
                        } else {
                            return LightControl2.inflateLayout(inflater, contentView, placement, range);
                        }

                }
            }
            // These types always construct a control whatever the createControl flag says. Alarm
            // objects get LightControl2 with false, and anything else must be a BinarySwitchDevice
            // for the cast to succeed.
            case DOORLOCK:
            case SWITCH: {
                if (object instanceof Alarm) {
                    return new LightControl2(application, convertView, contentView, (Device) object, placement, false);
                }
                return new LightControl(application, convertView, contentView, (BinarySwitchDevice) object, placement);
            }
            // Leaves the type switch so that the shared blinds dispatch at the end handles it.
            case BLIND:
                break;
            case SENSOR:
                // A SensorDevice shown at DEVICE range gets SensorControl2, and this happens even
                // when only a layout was requested. Any other combination goes through the ordinal
                // dispatch below.
                if (object instanceof SensorDevice && (range == ControlRange.DEVICE)) {
                    return new SensorControl2(application, convertView, contentView, (SensorDevice) object, placement);
                } else {
                    // Mirrors the LIGHT ordinal dispatch. Every branch returns, so SENSOR never
                    // falls into CLIMATE.
                    switch (range.ordinal()) {
                        default:
                            if (createControl) {
                                return new SensorControl(application, convertView, contentView, (Device) object, placement);
                            } else {
                                return SensorControl.inflateWidgetSensor(inflater, contentView, placement, range);
                            }
                        case 2:
                            if (createControl) {
                                return new SensorControl(application, convertView, contentView, (Room) object, placement);
                            } else {
                                return SensorControl.inflateWidgetSensor(inflater, contentView, placement, range);
                            }
                        case 1:
                            if (createControl) {
                                return new SensorControl(application, convertView, contentView, (Section) object, placement);
                            } else {
                                return SensorControl.inflateWidgetSensor(inflater, contentView, placement, range);
                            }
                        case 0:
                            if (createControl) {
                                return new SensorControl(application, convertView, contentView, placement);
                            } else {
                                return SensorControl.inflateWidgetSensor(inflater, contentView, placement, range);
                            }
                    }
                }
            case CLIMATE:
                // Widget placement always constructs a ClimateControlView regardless of the flag.
                // ROOM range passes the Room, and every other range uses the object-less
                // constructor.
                if (placement == BaseControl.Placement.WIDGET) {

                    if (range == ControlRange.ROOM) {
                        return new ClimateControlView(application, convertView, contentView, (Room) object, placement);
                    } else {
                        return new ClimateControlView(application, convertView, contentView, placement);
                    }
                } else {
                    Device device;
                    // This switch matches on the enum constants rather than on ordinals. DEVICE
                    // shares its branch with default, so any unlisted range is treated as a single
                    // device.
                    switch (range) {
                        case DEVICE:
                        default:
                            if (createControl) {
                                // The checks run in this order and the first match wins. For
                                // example, a StatusThermostatDevice that is not a ClimateDevice or
                                // a DanfossThermostatDevice gets a ThermostatStatusControl.
                                if (object instanceof ClimateDevice) {
                                    return new ClimateCell(application, convertView, contentView, (Device) object, placement);
                                } else if (object instanceof DanfossThermostatDevice) {
                                    return new ThermostatControl(application, convertView, contentView, (DanfossThermostatDevice) object, placement);
                                } else if (object instanceof StatusThermostatDevice) {
                                    return new ThermostatStatusControl(application, convertView, contentView, (StatusThermostatDevice) object, placement);
                                } else if (object instanceof SetpointThermostatDevice) {
                                    return new ThermostatClimateControl(application, convertView, contentView, (SetpointThermostatDevice) object, placement);
                                } else {
                                    // Only records the exception and carries on, so the dashboard
                                    // still shows something for the unsupported type.
                                    BaseApplication.logException(new RuntimeException("UNSUPPORTED THERMOSTAT IN DASHBOARD"));
                                }
                                // unsupported thermostats fall back to the blinds control below
                                break typeSwitch;
                            } else {
                                return ClimateCell.inflateClimateCell(inflater, contentView, placement, range);
                            }
                        case ROOM:
                            // The cast runs before the flag check, so the object must be a Room,
                            // or null, even on the inflate path. A null room is only dereferenced
                            // when a control is being built.
                            Room room = (Room) object;
                            if (createControl) {
                                // The room's default thermostat decides the control. A climate
                                // card takes priority over the thermostat class, then Danfoss and
                                // setpoint thermostats get their own controls. Any other
                                // thermostat class throws here, whereas the DEVICE branch only
                                // logs. A room with no default thermostat gets a plain
                                // ClimateCell.
                                device = room.getDefaultThermostat();
                                if (device != null) {
                                    if (device.hasClimateCard()) {
                                        return new ClimateCell(application, convertView, contentView, room, placement);
                                    }
                                    if (device instanceof DanfossThermostatDevice) {
                                        return new ThermostatControl(application, convertView, contentView, room, placement);
                                    } else if (device instanceof SetpointThermostatDevice) {
                                        return new ThermostatClimateControl(application, convertView, contentView, room, placement);
                                    } else if (device != null) {
                                        throw new RuntimeException("UNSUPPORTED THERMOSTAT IN DASHBOARD");
                                    } else {
                                        return new ClimateCell(application, convertView, contentView, room, placement);
                                    }
                                } else {
                                    return new ClimateCell(application, convertView, contentView, room, placement);
                                }
                            } else {
                                return ClimateCell.inflateClimateCell(inflater, contentView, placement, range);
                            }
                        case SECTION:
                            if (createControl) {
                                return new ClimateCell(application, convertView, contentView, (Section) object, placement);
                            } else {
                                return ClimateCell.inflateClimateCell(inflater, contentView, placement, range);
                            }
                        case ZONE:
                            // Always constructs a HeatingZoneControl, ignoring both the flag and
                            // the placement. It uses a constructor that takes no placement
                            // argument.
                            return new HeatingZoneControl(application, convertView, contentView, (HeatingZone) object);
                        case HOME:
                            if (createControl) {
                                return new ClimateCell(application, convertView, contentView, placement);
                            } else {
                                return ClimateCell.inflateClimateCell(inflater, contentView, placement, range);
                            }
                    }
                }
            case ALARM:
                // TOP placement gets the toplist variant and every other placement gets
                // AlarmWidgetControl. Both use the same ordinal dispatch as LIGHT, and every
                // branch returns.
                if (placement == BaseControl.Placement.TOP) {
                    switch (range.ordinal()) {
                        default:
                            if (createControl) {
                                // Ordinals above 2 cast object to AlarmDevice2, so a single-device
                                // alarm must be of that class.
                                return new ToplistAlarmControl(application, convertView, contentView, (AlarmDevice2) object, placement);
                            } else {
                                return ToplistAlarmControl.inflateLayout(inflater, contentView, placement, range);
                            }
                        case 2:
                            if (createControl) {
                                return new ToplistAlarmControl(application, convertView, contentView, (Room) object, placement);
                            } else {
                                return ToplistAlarmControl.inflateLayout(inflater, contentView, placement, range);
                            }
                        case 1:
                            if (createControl) {
                                return new ToplistAlarmControl(application, convertView, contentView, (Section) object, placement);
                            } else {
                                return ToplistAlarmControl.inflateLayout(inflater, contentView, placement, range);
                            }
                        case 0:
                            if (createControl) {
                                return new ToplistAlarmControl(application, convertView, contentView, placement);
                            } else {
                                return ToplistAlarmControl.inflateLayout(inflater, contentView, placement, range);
                            }
                    }
                } else {
                    switch (range.ordinal()) {
                        default:
                            if (createControl) {
                                return new AlarmWidgetControl(application, convertView, contentView, (AlarmDevice2) object, placement);
                            } else {
                                return AlarmWidgetControl.inflateLayout(inflater, contentView, placement, range);
                            }
                        case 2:
                            if (createControl) {
                                return new AlarmWidgetControl(application, convertView, contentView, (Room) object, placement);
                            } else {
                                return AlarmWidgetControl.inflateLayout(inflater, contentView, placement, range);
                            }
                        case 1:
                            if (createControl) {
                                return new AlarmWidgetControl(application, convertView, contentView, (Section) object, placement);
                            } else {
                                return AlarmWidgetControl.inflateLayout(inflater, contentView, placement, range);
                            }
                        case 0:
                            if (createControl) {
                                return new AlarmWidgetControl(application, convertView, contentView, placement);
                            } else {
                                return AlarmWidgetControl.inflateLayout(inflater, contentView, placement, range);
                            }
                    }
                }
            // Only ROOM and SECTION ranges with createControl true return here, and the concrete
            // WHATSUP type is passed through to the widget. Every other combination continues into
            // the CAMERA case, so inflating a WHATSUP layout yields the camera view.
            case WHATSUP_2:
            case WHATSUP_3:
            case WHATSUP_4:
            case WHATSUP_5:
                if (createControl) {
                    switch (range) {
                        case ROOM:
                            return new WhatsUpWidget(application, convertView, contentView, (Room) object, placement, deviceType);
                        case SECTION:
                            return new WhatsUpWidget(application, convertView, contentView, (Section) object, placement, deviceType);
                        default:
                            break;
                    }
                }
                // other ranges fall through to the camera control
            case CAMERA:
                // For a CameraDevice, the control receives the camera that CameraImages finds
                // under its id. Any other object is cast to Camera.
                if (createControl) {
                    if (object instanceof CameraDevice) {
                        return new CameraControlView(application, convertView, contentView, CameraImages.findDevice(((CameraDevice) object).getId()));
                    } else {
                        return new CameraControlView(application, convertView, contentView, (Camera) object);
                    }

                } else {
                    return CameraControlView.inflateView(inflater, contentView);
                }
            case CAMERA_4:
                if (createControl) {
                    // The object must be the FourCameraArgs built by loadWidgetDevices, which is
                    // why createWidgetControl routes CAMERA_4 there.
                    return new FourCameraControl(application, convertView, contentView, (FourCameraControl.FourCameraArgs) object);
                } else {
                    return FourCameraControl.inflateLayout(inflater, contentView);
                }
            case SCENE: {
                // DEVICE, HOME, SCENE and any unlisted range all cast object to Scene. Only ROOM
                // and SECTION pass a container object instead.
                switch (range) {
                    case DEVICE:
                        if (createControl) {
                            return new SceneCell(application, convertView, contentView, (Scene) object, placement);
                        } else {
                            return SceneCell.inflateCell(inflater, contentView, placement, range);
                        }
                    case ROOM:
                        if (createControl) {
                            return new SceneCell(application, convertView, contentView, (Room) object, placement);
                        } else {
                            return SceneCell.inflateCell(inflater, contentView, placement, range);
                        }
                    case SECTION:
                        if (createControl) {
                            return new SceneCell(application, convertView, contentView, (Section) object, placement);
                        } else {
                            return SceneCell.inflateCell(inflater, contentView, placement, range);
                        }
                    case HOME:
                    case SCENE:
                    default:
                        if (createControl) {
                            return new SceneCell(application, convertView, contentView, (Scene) object, placement);
                        } else {
                            return SceneCell.inflateCell(inflater, contentView, placement, range);
                        }
                }

            }
            // Any control type without a case above is rejected with
            // UnsupportedOperationException.
            default:
                throw new UnsupportedOperationException();
        }
        // blinds, and thermostats without a dedicated control
        switch (range.ordinal()) {
            // Uses the same ordinal scheme as the other controls: ordinals above 2 build from a
            // Device, 2 from a Room, 1 from a Section, and 0 from no object. Blinds and climate
            // fallbacks share this path.
            default:
                if (createControl) {
                    return new BlindsControlView(application, convertView, contentView, (Device) object, placement);
                } else {
                    return BlindsControlView.inflateView(inflater, contentView, placement, range);
                }
            case 2:
                if (createControl) {
                    return new BlindsControlView(application, convertView, contentView, (Room) object, placement);
                } else {
                    return BlindsControlView.inflateView(inflater, contentView, placement, range);
                }
            case 1:
                if (createControl) {
                    return new BlindsControlView(application, convertView, contentView, (Section) object, placement);
                } else {
                    return BlindsControlView.inflateView(inflater, contentView, placement, range);
                }
            case 0:
                if (createControl) {
                    return new BlindsControlView(application, convertView, contentView, placement);
                } else {
                    return BlindsControlView.inflateView(inflater, contentView, placement, range);
                }
        }
    }


    /**
     * Asks createControlObject for a layout only, with the flag set to false, and casts the result
     * to ViewGroup.
     */
    public static ViewGroup inflateControlView(App2 application, LayoutInflater inflater, View convertView, ViewGroup contentView,
                                               CallbackContracts.Marker object, ControlType deviceType, ControlRange range, BaseControl.Placement placement) {
        return (ViewGroup) createControlObject(application, inflater, convertView, contentView, object, deviceType, range, placement, false);
    }

    /**
     * Returns a new list holding the visible devices in their original order. The input list is
     * not modified.
     */
    public static List<Device> filterVisibleControls(List<Device> devices) {
        List<Device> filtered = new ArrayList<>();
        for (Device device : devices) {
            if (isVisibleControl(device))
                filtered.add(device);
        }
        return filtered;
    }

    /**
     * Returns true as soon as any check matches, so the order of the checks does not change the
     * result. It returns false only for a device that is not a light, not marked dashboard-visible
     * and not of any listed class. The device must be non-null, because isLight is called on it
     * first.
     */
    public static boolean isVisibleControl(Device device) {
        if (device.isLight()) {
            return true;
        }
        if (device instanceof Alarm) {
            return true;
        }
        if (device.isDashboardVisible()) {
            return true;
        }
        if (device instanceof BinarySwitchDevice) {
            return true;
        }
        if (device instanceof Value2Device) {
            return true;
        }
        if (device instanceof SimpleDevice) {
            return true;
        }
        if (device instanceof StateThermostatDevice) {
            return true;
        }
        if (device instanceof ModeThermostatDevice) {
            return true;
        }
        if (device instanceof SetpointThermostatDevice) {
            return true;
        }
        if (device instanceof DanfossThermostatDevice) {
            return true;
        }
        if (device instanceof BreachSensor) {
            return true;
        }
        if (device instanceof ClimateDevice) {
            return true;
        }
        if (device instanceof AlarmZoneDevice) {
            return true;
        }
        if (device instanceof AlarmPanelDevice) {
            return true;
        }
        if (device instanceof SensorViewDevice) {
            return true;
        }
        if (device instanceof ControlPanelDevice) {
            // Logs only; the result is true exactly as for the other classes.
            BaseApplication.ignoreHcLog("CONTROL VIRTUAL prepare");
            return true;
        } else if (device instanceof NestThermostatDevice) {
            return true;
        } else if (device instanceof Profile) {
            return true;
        } else if (device instanceof BarrierDevice) {
            return true;
        } else if (device instanceof AccelerometerDevice) {
            return true;
        } else if (device instanceof SensorDevice) {
            return true;
        } else if (device instanceof CentralSceneDevice) {
            return true;
        } else if (device instanceof GenericDevice) {
            return true;
        } else if (device instanceof AlarmKeypadDevice) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Order matters here. The container is looked up first, then every direct child ViewGroup of
     * the convert view is hidden, which includes the container if it is one of them, and only
     * after that is the container made visible. Swapping the last two steps would leave it hidden.
     */
    public static void setupSubControlContainer(BaseControl control, int containerRes) {
        control.setSubControlContainer((ViewGroup) control.getConvertView().findViewById(containerRes));
        hideChildViewGroups(control.getConvertView());
        control.getSubControlContainer().setVisibility(View.VISIBLE);
    }

    /**
     * Only direct children are visited, and only those that are ViewGroups are set to GONE. Plain
     * views and deeper descendants keep their visibility.
     */
    public static void hideChildViewGroups(ViewGroup layoutView) {
        for (int i = 0; i < layoutView.getChildCount(); i++) {
            View child = layoutView.getChildAt(i);
            if (child instanceof ViewGroup) {
                child.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Picks a ROOM-placed control from the item's runtime class in a fixed first-match order.
     * Scene models are handled first, and everything else must be a Device.
     */
    public static BaseControl createRoomControl(App2 application, LayoutInflater mInflater, View convertView, ViewGroup contentView, CallbackContracts.Marker item) {
        // Checked before the cast below so that only device items reach the Device cast.
        if (item instanceof SceneModel) {
            return new AlarmSceneCell(application, ((SceneModel) item), convertView, contentView);
        }
        Device device = (Device) item;

        // RgbDevice is tested before isLight, so an RGB light gets RgbControl. Alarm is tested
        // before BinarySwitchDevice, so an alarm that is also a switch gets LightControl2 with
        // false.
        if (device instanceof RgbDevice) {
            return new RgbControl(application, convertView, contentView, (RgbDevice) device, BaseControl.Placement.ROOM);
        } else if (device.isLight()) {
            return new LightControl2(application, convertView, contentView, device, BaseControl.Placement.ROOM, true);
        } else if (device instanceof Alarm) {
            return new LightControl2(application, convertView, contentView, device, BaseControl.Placement.ROOM, false);
        } else if (device instanceof BinarySwitchDevice) {
            return new LightControl(application, convertView, contentView, (BinarySwitchDevice) device, BaseControl.Placement.ROOM);
        } else if (device instanceof Value2Device) {
            return new BlindControl(application, convertView, contentView, (Value2Device) device, BaseControl.Placement.ROOM);
        } else if (device instanceof SimpleDevice) {
            return new BlindsControlView(application, convertView, contentView, device, BaseControl.Placement.ROOM);
        } else if (device instanceof StateThermostatDevice) {
            return new ThermostatStateControl(application, convertView, contentView, (StateThermostatDevice) device, BaseControl.Placement.ROOM);
        } else if (device instanceof ModeThermostatDevice) {
            return new ThermostatModeControl(application, convertView, contentView, (ModeThermostatDevice) device, BaseControl.Placement.ROOM);
        } else if (device instanceof StatusThermostatDevice) {
            return new RalmefenThermostatControl(application, convertView, contentView, (StatusThermostatDevice) device, BaseControl.Placement.ROOM);
        } else if (device instanceof SetpointThermostatDevice) {
            return new ThermostatSetpointControl(application, convertView, contentView, (SetpointThermostatDevice) device, BaseControl.Placement.ROOM);
        } else if (device instanceof DanfossThermostatDevice) {
            return new ThermostatDanfossControl(application, convertView, contentView, (DanfossThermostatDevice) device, BaseControl.Placement.ROOM);
        } else if (device instanceof SensorViewDevice) {
            return new SensorControlView(application, convertView, contentView, (SensorViewDevice) device, BaseControl.Placement.ROOM);
        } else if (device instanceof AlarmZoneDevice || isPlainControl(device)) {
            return new SensorAlarmControl(application, convertView, contentView, (AlarmDevice2) device, BaseControl.Placement.ROOM);
        } else if (!(device instanceof ClimateDevice) && !needsSpecialHandling(device)) {
            if (device instanceof ControlPanelDevice) {
                BaseApplication.ignoreHcLog("CONTROL VIRTUAL");
                return new ControlView(application, convertView, contentView, (ControlPanelDevice) device, BaseControl.Placement.ROOM);
            } else if (device instanceof NestThermostatDevice) {
                return new NestThermostatControl(application, convertView, contentView, (NestThermostatDevice) device, BaseControl.Placement.ROOM);
            } else if (device instanceof Profile) {
                return new PluginControl(application, convertView, contentView, (Profile) device, BaseControl.Placement.ROOM);
            } else if (device instanceof BarrierDevice) {
                return new BarrierControl(application, convertView, contentView, (BarrierDevice) device, BaseControl.Placement.ROOM);
            } else if ((device instanceof SensorDevice) || (device instanceof GenericDevice)) {
                return new SensorControl2(application, convertView, contentView, device, BaseControl.Placement.ROOM);
            } else if ((device instanceof CentralSceneDevice)) {
                return new SceneControllerCell(application, convertView, contentView, (CentralSceneDevice) device, BaseControl.Placement.ROOM);
            } else {
                // Reached when a device passed every earlier test but matches none of these
                // classes. There is no generic fallback, so the caller gets
                // NoSuchElementException.
                throw new NoSuchElementException();
            }
        } else {
            if (device instanceof AccelerometerDevice) {
                // Logs the current X reading of the accelerometer data before the ClimateCell is
                // built.
                BaseApplication.logCustom("ACCELEROMETER", "control" + ((AccelerometerDevice) device).getAccelerometerData().getX());
            }
            return new ClimateCell(application, convertView, contentView, device, BaseControl.Placement.ROOM);
        }


    }

    /**
     * True for alarm panels, keypads and zones, which all share SensorAlarmControl in
     * createRoomControl.
     */
    private static boolean isPlainControl(Device device) {
        return device instanceof AlarmPanelDevice || device instanceof AlarmKeypadDevice || device instanceof AlarmZoneDevice;
    }
    /**
     * && binds tighter than ||, so this is true for a BreachSensor whose type differs from
     * Device.DEFAULT_TYPE, or for any AccelerometerDevice. A BreachSensor with the default type
     * returns false.
     */
    private static boolean needsSpecialHandling(Device device) {
        return device instanceof BreachSensor && !device.getType().equals(Device.DEFAULT_TYPE)
                || device instanceof AccelerometerDevice;
    }
}
