/*
 * Shows one heating zone's name, its current schedule stage and temperature, its manual and
 * vacation settings and a line about the next schedule stage, and lets the user switch the zone's
 * mode with three buttons. A caller runs bindZone to fill the views from a HeatingZone and
 * setupClickListeners to wire the buttons to that same zone. Every button action changes the
 * zone's properties and then saves the zone through the status tracker from ServiceLocator. A zero
 * value is the "cleared" state: resetManualValues writes zeros, and bindZone shows zeros as a
 * dash. The view does not redraw itself after saving; it changes only when bindZone runs again.
 */
package com.ralmefen.tablet.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.customViews.dialogSelection.NumericItem;
import com.ralmefen.backend.customViews.dialogSelection.SelectionListener;
import com.ralmefen.backend.customViews.dialogSelection.SelectionItem;
import com.ralmefen.backend.customViews.dialogSelection.TimeItem;
import com.ralmefen.backend.customViews.dialogSelection.combined.SelectionColumn;
import com.ralmefen.backend.customViews.dialogSelection.combined.CombinedSelectionItem;
import com.ralmefen.backend.helpers.DateFormatter;
import com.ralmefen.backend.model.heating_zone.HeatingZone;
import com.ralmefen.backend.model.heating_zone.HeatingZoneWrapper;
import com.ralmefen.backend.model.heating_zone.ScheduleStagePair;
import com.ralmefen.backend.model.heating_zone.heating_zone_properties.HeatingZoneProperties;
import com.ralmefen.logging.Logger;
import com.ralmefen.tablet.R;

public class SpecificRoomHeatingZoneControl extends LinearLayout {

    private TextView zoneName;
    private TextView scheduleStage;
    private TextView scheduleTemperature;
    private TextView manualTemperature;
    private TextView manualTime;
    private TextView vacationTemperature;
    private TextView nextZoneInfo;
    private Button scheduleButton;
    private Button manualButton;
    private Button vacationButton;


    /**
     * Mode markers. After each bindZone, updateModeIcons leaves exactly one of these three
     * visible.
     */
    private TextView scheduleIconActive;
    private TextView manualIconActive;
    private TextView vacationIconActive;

    public SpecificRoomHeatingZoneControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View view = inflate(getContext(), R.layout.control_specific_room_heating_zone, this);
        zoneName = view.findViewById(R.id.heatingZoneName);
        nextZoneInfo = view.findViewById(R.id.nextHeatingZoneInfo);
        scheduleTemperature = view.findViewById(R.id.scheduleTemperature);
        scheduleStage = view.findViewById(R.id.scheduleStage);
        manualTemperature = view.findViewById(R.id.manualTemperature);
        manualTime = view.findViewById(R.id.manualTime);
        vacationTemperature = view.findViewById(R.id.vacationTemperature);
        scheduleButton = view.findViewById(R.id.scheduleButton);
        manualButton = view.findViewById(R.id.manualButton);
        vacationButton = view.findViewById(R.id.vacationButton);

        scheduleIconActive = view.findViewById(R.id.scheduleIconActive);
        manualIconActive = view.findViewById(R.id.manualIconActive);
        vacationIconActive = view.findViewById(R.id.vacationIconActive);
    }

    /**
     * Fills every view from the zone in one pass. The current and next stages come from the
     * HeatingZoneWrapper's getScheduleStagesNow pair, and the mode markers are set last.
     */
    public void bindZone(HeatingZone heatingZone) {
        zoneName.setText(heatingZone.getName());
        HeatingZoneProperties properties = heatingZone.getProperties();

        ScheduleStagePair scheduleStagePair = new HeatingZoneWrapper(heatingZone).getScheduleStagesNow();
        // A zone with no schedule stage shows a dash and no stage texts.
        scheduleTemperature.setText(scheduleStagePair != null ? scheduleStagePair.getCurrent().getTemperature() : "-");
        scheduleStage.setText(scheduleStagePair != null ? scheduleStagePair.getCurrent().getText() : "");
        // A hand temperature of 0 is what resetManualValues writes. It is shown as a dash rather
        // than a formatted zero, and the vacation temperature below follows the same rule.
        if (properties.getHandTemperature().intValue() == 0) {
            manualTemperature.setText("-");
        } else {
            manualTemperature.setText(properties.getFormattedManualTemperature());
        }
        // The hand timestamp set by applyManualSelection is turned into remaining-time text.
        manualTime.setText(DateFormatter.fromMillis(properties.getHandTimestamp()).getRemainingTime());
        if (properties.getVacationTemperature().intValue() == 0) {
            vacationTemperature.setText("-");
        } else {
            vacationTemperature.setText(properties.getFormattedVacationTemperature());
        }

        nextZoneInfo.setText("");
        if (scheduleStagePair != null) {
            String endText = scheduleStagePair.getCurrent().getEndText(getContext());

            // Joins the next_set string, a space, the current stage's end text, a comma and space,
            // and then the next stage's temperature.
            String text = getContext().getString(R.string.next_set)
                    + " " + endText
                    + ", " + scheduleStagePair.getNext().getTemperature();

            nextZoneInfo.setText(text);
        }

        updateModeIcons(heatingZone);
    }

    private void updateModeIcons(HeatingZone heatingZone) {
        // Hides all markers and re-enables the schedule button first, so nothing from a previous
        // bind stays visible.
        resetModeIcons();

        // Manual mode is checked before vacation mode, so if both report true, only the manual
        // marker shows.
        if (heatingZone.isInManualMode()) {
            manualIconActive.setVisibility(VISIBLE);

        } else if(heatingZone.isInVacationMode()) {
            vacationIconActive.setVisibility(VISIBLE);

        } else {
            scheduleIconActive.setVisibility(VISIBLE);
            // When the zone follows its schedule, the schedule button is disabled and dimmed to
            // half alpha, because that mode is already active.
            scheduleButton.setEnabled(false);
            scheduleButton.setAlpha(0.5f);

        }
    }

    /**
     * resetModeIcons, which runs inside bindZone, re-enables only the schedule button. Call this
     * after bindZone to keep all three buttons off; calling it before lets the next bind turn the
     * schedule button back on.
     */
    public void disableButtons() {
        scheduleButton.setEnabled(false);
        manualButton.setEnabled(false);
        vacationButton.setEnabled(false);
        scheduleButton.setAlpha(0.5f);
        manualButton.setAlpha(0.5f);
        vacationButton.setAlpha(0.5f);
    }

    /**
     * Only the schedule button's enabled state and alpha are restored here. The manual and
     * vacation buttons keep whatever state they had.
     */
    private void resetModeIcons() {
        scheduleButton.setEnabled(true);
        scheduleButton.setAlpha(1f);
        manualIconActive.setVisibility(GONE);
        vacationIconActive.setVisibility(GONE);
        scheduleIconActive.setVisibility(GONE);
    }

    /**
     * Each listener captures this heatingZone instance, so the buttons keep changing that object
     * until this method is called again with a different zone.
     */
    public void setupClickListeners(HeatingZone heatingZone, App2 activity) {
        OnClickListener scheduleModeListener = v -> resetManualValues(heatingZone, v);
        SelectionListener manualCallback = value -> applyManualSelection(heatingZone, value);

        OnClickListener manualModeListener = v -> showManualDialog(activity, heatingZone, manualCallback, v);
        OnClickListener vacationModeListener = v -> showVacationDialog(activity, heatingZone, v);

        manualButton.setOnClickListener(manualModeListener);
        scheduleButton.setOnClickListener(scheduleModeListener);
        vacationButton.setOnClickListener(vacationModeListener);
    }

    private static void showVacationDialog(App2 activity, HeatingZone heatingZone, View v) {
        SelectionListener vacationCallback = value -> applyVacationSelection(heatingZone, value);
        
        // Opens a single-list dialog of the tracker's temperature values, starting at index 0. The
        // chosen item goes to applyVacationSelection.
        activity.getDialogManager().showSelection(
                heatingZone.getName(),
                ServiceLocator.getInstance().getStatusTracker().getTemperatureValues(),
                0,
                vacationCallback);
    }

    private static void applyVacationSelection(HeatingZone heatingZone, SelectionItem value) {
        // The cast assumes this dialog returns a NumericItem. The integer value is stored as a
        // double, so a pick of 21 becomes a vacation temperature of 21.0.
        NumericItem temperature = (NumericItem) value;
        heatingZone.getProperties().setVacationTemperature(temperature.getIntValue().doubleValue());
        ServiceLocator.getInstance().getStatusTracker().save(heatingZone);
    }

    private static void showManualDialog(App2 activity, HeatingZone heatingZone, SelectionListener manualCallback, View v) {
        // Opens a two-list dialog: temperatures first, then times, both starting at index 0. The
        // order matters because applyManualSelection reads the first item as the temperature and
        // the second as the time.
        activity.getDialogManager().showDoubleSelection(
                heatingZone.getName(),
                new SelectionColumn(
                        R.string.temperature,
                        ServiceLocator.getInstance().getStatusTracker().getTemperatureValues(),
                        0),
                new SelectionColumn(
                        R.string.time,
                        ServiceLocator.getInstance().getStatusTracker().getTimeValues(),
                        0),
                manualCallback);
    }

    private static void applyManualSelection(HeatingZone heatingZone, SelectionItem value) {
        Logger.debug("selected values: " + value);

        // The pair's first item is cast to NumericItem and its second to TimeItem, matching the
        // order of the two NumericSelections in showManualDialog.
        CombinedSelectionItem pair = (CombinedSelectionItem) value;
        NumericItem temperature = (NumericItem) pair.getFirst();
        TimeItem time = (TimeItem) pair.getSecond();
        heatingZone.getProperties().setHandTemperature(temperature.getIntValue().doubleValue());
        // The hand timestamp comes from the chosen TimeItem's offset time. bindZone later shows it
        // as remaining time.
        heatingZone.getProperties().setHandTimestamp(time.getOffsetTime());
        ServiceLocator.getInstance().getStatusTracker().save(heatingZone);

    }

    private static void resetManualValues(HeatingZone heatingZone, View v) {
        // Zeroing the vacation temperature, hand temperature and hand timestamp puts the zone back
        // into the cleared state. After the save and a fresh bindZone, both temperature fields
        // show a dash.
        heatingZone.getProperties().setVacationTemperature(0.0);
        heatingZone.getProperties().setHandTemperature(0.0);
        heatingZone.getProperties().setHandTimestamp(0L);

        ServiceLocator.getInstance().getStatusTracker().save(heatingZone);
    }
}
