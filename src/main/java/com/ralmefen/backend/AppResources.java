/*
 * Names the backend resources through nested classes that mirror R: Colors for R.color, Drawable
 * and Drawables for R.drawable, Ids for R.id, Layout and Layouts for R.layout, Raw for R.raw,
 * StringRes and Strings for R.string and Styleable for R.styleable. Each constant is the R value,
 * so it can stand wherever the R field can, switch labels included.
 */
package com.ralmefen.backend;

/**
 * Re-exposes identifiers from the generated R class as static fields, grouped into nested classes
 * by resource kind, so callers can write AppResources.Ids.title where they would otherwise write
 * R.id.title. Every field is assigned from the R field of the same name, so if a resource is
 * renamed or removed, the build fails in this file. The classes hold no state and nothing here
 * needs calls in any order: the values exist once the nested class is loaded, and each one only
 * passes on what R holds.
 */
public final class AppResources {

    /**
     * The private constructor blocks instances; the class only serves as a namespace for the
     * nested constant holders.
     */
    private AppResources() {
    }

    /**
     * These are color resource ids, not ARGB values. A caller has to resolve them through a
     * context's resources before painting. Passing one straight to a method that expects a color
     * int gives a wrong color, not an error.
     */
    public static final class Colors {
        public static final int gray = R.color.gray;
        public static final int green = R.color.green;
        public static final int red = R.color.red;
        public static final int white = R.color.white;
    }

    /**
     * Holds only the wizard pagination images. Every other drawable id sits in Drawables, so a
     * lookup has to go through the class that declares the name.
     */
    public static final class Drawable {
        public static final int wizard_pagination_done = R.drawable.wizard_pagination_done;
        public static final int wizard_pagination_next = R.drawable.wizard_pagination_next;
        public static final int wizard_pagination_on = R.drawable.wizard_pagination_on;
    }

    /**
     * Drawable resource ids for the device controls. Like all fields here, each is an id that must
     * be loaded through the resources, not an image object.
     */
    public static final class Drawables {
        public static final int binary_switch_default_selector = R.drawable.binary_switch_default_selector;
        public static final int co_detector_last_alarm = R.drawable.co_detector_last_alarm;
        public static final int color_cirlce = R.drawable.color_cirlce;
        public static final int nieznane = R.drawable.nieznane;
        public static final int novideo = R.drawable.novideo;
        public static final int plug_animation = R.drawable.plug_animation;
        public static final int rgb_circus = R.drawable.rgb_circus;
        public static final int scenecontroller_unit = R.drawable.scenecontroller_unit;
        /**
         * The 1x to 5x fields are separate ids assigned by R. Choose among them by name, for
         * example in a switch or an array built from these fields, rather than by adding to one id
         * to reach the next.
         */
        public static final int scenecontroller_unit_1x = R.drawable.scenecontroller_unit_1x;
        public static final int scenecontroller_unit_2x = R.drawable.scenecontroller_unit_2x;
        public static final int scenecontroller_unit_3x = R.drawable.scenecontroller_unit_3x;
        public static final int scenecontroller_unit_4x = R.drawable.scenecontroller_unit_4x;
        public static final int scenecontroller_unit_5x = R.drawable.scenecontroller_unit_5x;
        public static final int scenecontroller_unit_held = R.drawable.scenecontroller_unit_held;
        public static final int scenecontroller_unit_relese = R.drawable.scenecontroller_unit_relese;
        public static final int slide_thumb = R.drawable.slide_thumb;
        public static final int trup0 = R.drawable.trup0;
        public static final int trup1 = R.drawable.trup1;
    }

    /**
     * View ids as declared in the layouts. They are meant for findViewById on a view inflated from
     * a layout that contains them; looking one up in any other view finds nothing.
     */
    public static final class Ids {
        public static final int cameraImage = R.id.cameraImage;
        public static final int cameraTitle = R.id.cameraTitle;
        public static final int camera_list_item_size_container = R.id.camera_list_item_size_container;
        public static final int currentValueLevelText = R.id.currentValueLevelText;
        public static final int deadImageBeforeAction = R.id.deadImageBeforeAction;
        public static final int deadOverlay = R.id.deadOverlay;
        public static final int name = R.id.name;
        /**
         * The five pager indicator ids are separate values, just as the drawable series above is.
         * Code that walks indicators one to five needs these fields listed one by one, not a base
         * id plus an offset.
         */
        public static final int pagerIndicator1 = R.id.pagerIndicator1;
        public static final int pagerIndicator2 = R.id.pagerIndicator2;
        public static final int pagerIndicator3 = R.id.pagerIndicator3;
        public static final int pagerIndicator4 = R.id.pagerIndicator4;
        public static final int pagerIndicator5 = R.id.pagerIndicator5;
        public static final int picker = R.id.picker;
        public static final int progressBar = R.id.progressBar;
        public static final int selectedBox = R.id.selectedBox;
        public static final int targetLevelText = R.id.targetLevelText;
        public static final int thermostatTempImage = R.id.thermostatTempImage;
        public static final int title = R.id.title;
        public static final int valueTextSingle = R.id.valueTextSingle;
    }

    /**
     * Layout and Layouts both hold R.layout ids, split the same way as Drawable and Drawables.
     * Check which class declares a name before using it.
     */
    public static final class Layout {
        public static final int pager_indicator = R.layout.pager_indicator;
        public static final int thermostat_temp_value = R.layout.thermostat_temp_value;
    }

    /**
     * Layout ids for inflating list rows, dialogs and the barrel picker through a LayoutInflater.
     */
    public static final class Layouts {
        public static final int barrel_picker_layout = R.layout.barrel_picker_layout;
        public static final int camera_list_item = R.layout.camera_list_item;
        public static final int dialog_select_item = R.layout.dialog_select_item;
    }

    /**
     * The id of a raw resource file, not its contents. Reading the sound means opening this id
     * through the resources of a context.
     */
    public static final class Raw {
        public static final int siren = R.raw.siren;
    }

    /**
     * String resource ids, not text. They go to getString or to setText(int); joining one into a
     * String with plus gives its number instead of the wording.
     */
    public static final class StringRes {
        public static final int activated = R.string.activated;
        public static final int alarm_never_detected = R.string.alarm_never_detected;
        public static final int alarm_start = R.string.alarm_start;
        public static final int new_fibaroid_passwords_dont_match = R.string.new_fibaroid_passwords_dont_match;
        public static final int alarm_stop = R.string.alarm_stop;
        public static final int arm_anyway = R.string.arm_anyway;
        public static final int armed = R.string.armed;
        public static final int breached = R.string.breached;
        public static final int button_held = R.string.button_held;
        public static final int button_pressed = R.string.button_pressed;
        public static final int button_released = R.string.button_released;
        public static final int changed_state = R.string.changed_state;
        public static final int circular_clockwise = R.string.circular_clockwise;
        public static final int circular_counterclockwise = R.string.circular_counterclockwise;
        public static final int current_color = R.string.current_color;
        public static final int disarmed = R.string.disarmed;
        public static final int done = R.string.done;
        public static final int doorlock_by = R.string.doorlock_by;
        public static final int doorlock_manually = R.string.doorlock_manually;
        public static final int doorlock_secured = R.string.doorlock_secured;
        public static final int doorlock_through_keypad = R.string.doorlock_through_keypad;
        public static final int doorlock_unsecured = R.string.doorlock_unsecured;
        public static final int down = R.string.down;
        public static final int event_panel_doorlock_keypad = R.string.event_panel_doorlock_keypad;
        public static final int event_panel_doorlock_manual = R.string.event_panel_doorlock_manual;
        public static final int hold = R.string.hold;
        public static final int home_lower_case = R.string.home_lower_case;
        public static final int hud_title_error = R.string.hud_title_error;
        public static final int hud_title_success = R.string.hud_title_success;
        public static final int incorrect_email_address_format = R.string.incorrect_email_address_format;
        public static final int invalid_password = R.string.invalid_password;
        public static final int left = R.string.left;
        public static final int ralmefen_id_verification_code_not_entered = R.string.ralmefen_id_verification_code_not_entered;
        public static final int ralmefen_id_verification_code_send_error = R.string.ralmefen_id_verification_code_send_error;
        public static final int ralmefen_id_verification_code_subtitle = R.string.ralmefen_id_verification_code_subtitle;
        public static final int ralmefen_id_verification_code_title = R.string.ralmefen_id_verification_code_title;
        public static final int right = R.string.right;
        public static final int rodo_password_rules_hint = R.string.rodo_password_rules_hint;
        public static final int partially_armed = R.string.partially_armed;
        public static final int rooms = R.string.rooms;
        public static final int running_scene = R.string.running_scene;
        public static final int safe = R.string.safe;
        public static final int sensors = R.string.sensors;
        public static final int sequence = R.string.sequence;
        public static final int settings_alarm_title = R.string.settings_alarm_title;
        public static final int start_scene_when_alarm = R.string.start_scene_when_alarm;
        public static final int status = R.string.status;
        public static final int stopped = R.string.stopped;
        /**
         * The two temperature unit strings are separate entries. Code that shows a unit has to
         * pick one of them by the unit in use.
         */
        public static final int temperature_units_C = R.string.temperature_units_C;
        public static final int temperature_units_F = R.string.temperature_units_F;
        public static final int thermostat_return = R.string.thermostat_return;
        public static final int times = R.string.times;
        public static final int to_alarm = R.string.to_alarm;
        public static final int to_arm = R.string.to_arm;
        public static final int to_start = R.string.to_start;
        public static final int up = R.string.up;
        public static final int verification_email_resend_error = R.string.verification_email_resend_error;
        public static final int verification_email_resend_success = R.string.verification_email_resend_success;
        public static final int verification_email_subtitle_begin = R.string.verification_email_subtitle_begin;
        public static final int verification_email_subtitle_end = R.string.verification_email_subtitle_end;
        public static final int was_breached = R.string.was_breached;
        public static final int wizard_user_account_update_error = R.string.wizard_user_account_update_error;
        public static final int wizard_user_account_update_status_message = R.string.wizard_user_account_update_status_message;
        public static final int wizard_user_account_update_status_subtitle = R.string.wizard_user_account_update_status_subtitle;
        public static final int wizard_user_account_update_subtitle = R.string.wizard_user_account_update_subtitle;
        public static final int wizard_user_account_update_title = R.string.wizard_user_account_update_title;
    }

    /**
     * A second holder of R.string ids beside StringRes. The carbon monoxide detector texts and the
     * dash live only here.
     */
    public static final class Strings {
        public static final int co_detector_alarm = R.string.co_detector_alarm;
        public static final int co_detector_healthy = R.string.co_detector_healthy;
        public static final int co_detector_moderate = R.string.co_detector_moderate;
        public static final int dash = R.string.dash;
    }

    /**
     * Attribute ids for custom views. Each int[] is the set passed to obtainStyledAttributes, and
     * each int named after it is a position inside that set.
     */
    public static final class Styleable {
        /**
         * The field holds the same array object as R, not a copy. Any write into its elements
         * would change what R.styleable.BarrelPicker yields as well.
         */
        public static final int[] BarrelPicker = R.styleable.BarrelPicker;
        /**
         * An index into the TypedArray that comes from obtaining BarrelPicker, not an attribute
         * id. Reading it with the index of another styleable set returns an unrelated attribute.
         */
        public static final int BarrelPicker_current_item_color = R.styleable.BarrelPicker_current_item_color;
        public static final int BarrelPicker_item_count = R.styleable.BarrelPicker_item_count;
        public static final int BarrelPicker_item_space = R.styleable.BarrelPicker_item_space;
        public static final int BarrelPicker_item_text_size = R.styleable.BarrelPicker_item_text_size;
        public static final int BarrelPicker_lines_color = R.styleable.BarrelPicker_lines_color;
        public static final int BarrelPicker_picker_color = R.styleable.BarrelPicker_picker_color;
        public static final int BarrelPicker_picker_title = R.styleable.BarrelPicker_picker_title;
        /**
         * The attribute set for the thermostat temperature view. The three ints after it index
         * into this array only.
         */
        public static final int[] ThermostatTemperature = R.styleable.ThermostatTemperature;
        public static final int ThermostatTemperature_cooling = R.styleable.ThermostatTemperature_cooling;
        public static final int ThermostatTemperature_heating = R.styleable.ThermostatTemperature_heating;
        public static final int ThermostatTemperature_thermostat_bg = R.styleable.ThermostatTemperature_thermostat_bg;
    }
}
