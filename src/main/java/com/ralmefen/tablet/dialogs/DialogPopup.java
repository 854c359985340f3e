/*
 * Shows a notification popup whose colours, status icon and close icon follow a type string: Info,
 * Success, Warning or Critical. The base view drives it. findViews inflates the layout and binds
 * the widgets, and initViews sets the status icon. setType picks the background, pushes matching
 * settings to the activity's dialogsManager and sets the close icon, and setButtonsVisible shows
 * one to three buttons. Lifecycle and settings calls go to a DialogPresenter built in the
 * constructor, and drawables are read from resources on first use and then cached in fields.
 */
package com.ralmefen.tablet.dialogs;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.customViews.BasePopupView;
import com.ralmefen.backend.helpers.AnimationEndListener;
import com.ralmefen.backend.homeNotifications.Popup;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.Contracts.ScreenController;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class DialogPopup extends BasePopupView
        implements ScreenController {
    /**
     * Assigned only by createPresenter; the lifecycle and settings methods below all go through
     * it, so it must exist before any of them is called.
     */
    DialogPresenter presenter;
    /**
     * Backgrounds and icons are loaded lazily: each stays null until its load method runs, and is
     * then reused instead of being read from resources again.
     */
    private Drawable warningBackground;
    private Drawable criticalBackground;
    private Drawable successBackground;
    private Drawable infoBackground;
    private Drawable warningIcon;
    private Drawable criticalIcon;
    private Drawable successIcon;
    private Drawable infoIcon;
    /**
     * Spacers paired with the second and third buttons; they are bound in findViews and toggled
     * only by setButtonsVisible.
     */
    private View spacer2View;
    private View spacer3View;

    /**
     * The super constructor runs first with the feed event, and the presenter is created only
     * after it returns, so any presenter-backed call made during the super constructor would find
     * the field null.
     */
    public DialogPopup(App2 apiService, DialogController controller, Popup feedEvent) {
        super(apiService, feedEvent);
        createPresenter(controller);
    }

    /**
     * These settings make the popup cancelable, show the icon and hide the close button, while
     * type and fade mode keep the builder defaults of NORMAL. Because this runs from the
     * constructor, a subclass override runs before that subclass's own field initialisers.
     */
    protected void createPresenter(DialogController controller) {
        PopupSettings settings = new PopupSettings.PopupSettingsBuilder().setCancelable(true).setShowIcon(true).setCloseButton(false).build();
        this.presenter = new DialogPresenter(this, controller, settings);
    }

    protected Drawable getInfoBackground() {
        return this.infoBackground;
    }

    protected Drawable getWarningBackground() {
        return this.warningBackground;
    }

    protected Drawable getSuccessBackground() {
        return this.successBackground;
    }

    protected Drawable getCriticalBackground() {
        return this.criticalBackground;
    }

    @Override
    public void close() {
        this.presenter.close();
    }

    @Override
    public void hide() {
        this.presenter.hide();
    }

    @Override
    public boolean isBeingClosed() {
        return this.presenter.isBeingClosed();
    }

    @Override
    public void setIsBeingClosed(boolean active) {
        this.presenter.setIsBeingClosed(active);
    }

    @Override
    public void onBackPressed() {
        this.presenter.onBackPressed();
    }

    @Override
    public PopupSettings getSettings() {
        return this.presenter.getSettings();
    }

    /**
     * Shrinks the container to 70% over 75 ms with an accelerating curve. The cancel first stops a
     * running grow from fighting this animation, and the listener fires when the shrink ends.
     */
    @Override
    protected void animateOut(AnimationEndListener listener) {
        ViewPropertyAnimator.animate(this.container).cancel();
        ViewPropertyAnimator.animate(this.container).scaleX(0.7f).scaleY(0.7f).setDuration(75L).setInterpolator(new AccelerateInterpolator()).setListener(listener);
    }

    /**
     * Grows the container back to full size over 75 ms. The overshoot interpolator briefly passes
     * 1.0 before settling: coming from 0.7 after animateOut, the scale rises a little above 1.0
     * and then returns.
     */
    @Override
    protected void animateIn(AnimationEndListener listener) {
        ViewPropertyAnimator.animate(this.container).cancel();
        ViewPropertyAnimator.animate(this.container).scaleX(1.0f).scaleY(1.0f).setDuration(75L).setInterpolator(new OvershootInterpolator()).setListener(listener);
    }

    @Override
    protected void initViews() {
        // Icons must be loaded before setTypeIcon reads them, or the ImageView would receive a
        // null drawable.
        loadIcons();
        setTypeIcon();
    }

    private void loadIcons() {
        loadInfoIcon();
        loadWarningIcon();
        loadSuccessIcon();
        loadCriticalIcon();
    }

    /**
     * Picks the status icon from the popup's type string. alarmIcon must already be bound,
     * as findViews does.
     */
    private void setTypeIcon() {
        String str = super.popup.type;
        // 65535 marks "no match". A type outside the four names leaves c there, so the second
        // switch does nothing and the icon keeps its previous image.
        char c = 65535;

        // The hash cases have no break, so a match falls into the later cases. Each later equals
        // check fails for a different name, so c keeps the first match. For example, "Warning"
        // sets c to 2, then the Success, Info and Critical checks all fail. The equals calls also
        // reject other strings that share a hash.
        switch (str.hashCode()) {
            case -1505867908:
                if (str.equals("Warning")) {
                    c = 2;
                }
            case -202516509:
                if (str.equals("Success")) {
                    c = 1;
                }
            case 2283726:
                if (str.equals("Info")) {
                    c = 0;
                }
            case 2016795583:
                if (str.equals("Critical")) {
                    c = 3;
                }
        }

        switch (c) {
            case 0:
                this.alarmIcon.setImageDrawable(this.infoIcon);
                break;
            case 1:
                this.alarmIcon.setImageDrawable(this.successIcon);
                break;
            case 2:
                this.alarmIcon.setImageDrawable(this.warningIcon);
                break;
            case 3:
                this.alarmIcon.setImageDrawable(this.criticalIcon);
                break;
        }
    }

    /**
     * Each loader reads its resource once; later calls keep the cached drawable.
     */
    private void loadInfoIcon() {
        if (this.infoIcon == null)
            this.infoIcon = getResources().getDrawable(R.drawable.notification_icon_4);
    }

    private void loadWarningIcon() {
        if (this.warningIcon == null)
            this.warningIcon = getResources().getDrawable(R.drawable.notification_icon_1);
    }

    private void loadSuccessIcon() {
        if (this.successIcon == null)
            this.successIcon = getResources().getDrawable(R.drawable.notification_icon_3);
    }

    private void loadCriticalIcon() {
        if (this.criticalIcon == null)
            this.criticalIcon = getResources().getDrawable(R.drawable.notification_icon_2);
    }

    /**
     * Hides the optional second and third buttons and their spacers, then reveals them by count.
     * With 2, button2 and spacer2 are shown; with 3 or more, both buttons and spacers are shown;
     * with 0 or 1, both stay hidden. button1 is never touched here. The values 8 and 0 are
     * View.GONE and View.VISIBLE.
     */
    @Override
    protected void setButtonsVisible(int i) {
        this.spacer2View.setVisibility(View.GONE);
        this.spacer3View.setVisibility(View.GONE);
        this.button2.setVisibility(View.GONE);
        this.button3.setVisibility(View.GONE);
        if (i >= 3) {
            this.spacer2View.setVisibility(View.VISIBLE);
            this.spacer3View.setVisibility(View.VISIBLE);
            this.button2.setVisibility(View.VISIBLE);
            this.button3.setVisibility(View.VISIBLE);
        } else if (i == 2) {
            this.spacer2View.setVisibility(View.VISIBLE);
            this.button2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setType(String str) {
        // The close target becomes visible for every type string, even an unknown one, which gets
        // no style and no close image.
        this.clickTarget.setVisibility(View.VISIBLE);
        // Backgrounds must be loaded before a style applies them, or the background would be set
        // to null.
        loadBackgroundDrawables();
        char c = 65535;

        // Uses the same hash-then-equals match as setTypeIcon; c stays 65535 for unknown types.
        switch (str.hashCode()) {
            case -1505867908:
                if (str.equals("Warning")) {
                    c = 2;
                }
            case -202516509:
                if (str.equals("Success")) {
                    c = 1;
                }
            case 2283726:
                if (str.equals("Info")) {
                    c = 0;
                }
            case 2016795583:
                if (str.equals("Critical")) {
                    c = 3;
                }
        }

        switch (c) {
            case 0:
                applyInfoStyle();
                break;
            case 1:
                applySuccessStyle();
                break;
            case 2:
                applyWarningStyle();
                break;
            case 3:
                applyCriticalStyle();
                break;
        }
        applyTypeIcon(str);
    }

    protected void loadBackgroundDrawables() {
        loadInfoBackground();
        loadWarningBackground();
        loadSuccessBackground();
        loadCriticalBackground();
    }

    /**
     * Besides the blue background, this sends glow-type settings to the dialogsManager of the
     * MainActivity instance, not to this popup's presenter.
     */
    private void applyInfoStyle() {
        this.background.setBackgroundDrawable(this.infoBackground);
        MainActivity.getInstance().dialogsManager.applySettings(
                new PopupSettings.PopupSettingsBuilder()
                        .setCancelable(true)
                        .setShowIcon(true)
                        .setType(PopupSettings.PopupType.BG_WITH_GLOW)
                        .build());
    }

    /**
     * Green background with ARM_DISARM settings. Like the other styles, closeButton is left at the
     * builder default of true, unlike the settings made in createPresenter.
     */
    private void applySuccessStyle() {
        this.background.setBackgroundDrawable(this.successBackground);
        MainActivity.getInstance().dialogsManager.applySettings(
                new PopupSettings.PopupSettingsBuilder()
                        .setCancelable(true)
                        .setShowIcon(true)
                        .setType(PopupSettings.PopupType.ARM_DISARM)
                        .build());
    }

    /**
     * Yellow background with WARNING settings.
     */
    private void applyWarningStyle() {
        this.background.setBackgroundDrawable(this.warningBackground);
        MainActivity.getInstance().dialogsManager.applySettings(
                new PopupSettings.PopupSettingsBuilder()
                        .setCancelable(true)
                        .setShowIcon(true)
                        .setType(PopupSettings.PopupType.WARNING)
                        .build());
    }

    /**
     * Red background with ALARM settings.
     */
    private void applyCriticalStyle() {
        this.background.setBackgroundDrawable(this.criticalBackground);
        MainActivity.getInstance().dialogsManager.applySettings(
                new PopupSettings.PopupSettingsBuilder()
                        .setCancelable(true)
                        .setShowIcon(true)
                        .setType(PopupSettings.PopupType.ALARM)
                        .build());
    }

    /**
     * Sets the close image in the colour of the type. clickTarget must be an ImageView, or the
     * cast throws ClassCastException; unknown types leave its image unchanged.
     */
    private void applyTypeIcon(String str) {
        char c = 65535;

        switch (str.hashCode()) {
            case -1505867908:
                if (str.equals("Warning")) {
                    c = 2;
                }
            case -202516509:
                if (str.equals("Success")) {
                    c = 1;
                }
            case 2283726:
                if (str.equals("Info")) {
                    c = 0;
                }
            case 2016795583:
                if (str.equals("Critical")) {
                    c = 3;
                }
        }

        switch (c) {
            case 0:
                ((ImageView) this.clickTarget).setImageResource(R.drawable.close_blue);
                break;
            case 1:
                ((ImageView) this.clickTarget).setImageResource(R.drawable.close_green);
                break;
            case 2:
                ((ImageView) this.clickTarget).setImageResource(R.drawable.close_yellow);
                break;
            case 3:
                ((ImageView) this.clickTarget).setImageResource(R.drawable.close_red);
                break;
        }
    }

    private void loadInfoBackground() {
        if (this.infoBackground == null)
            this.infoBackground = getResources().getDrawable(R.drawable.bg_message_keyboard_blue);
    }

    private void loadWarningBackground() {
        if (this.warningBackground == null)
            this.warningBackground = getResources().getDrawable(R.drawable.bg_message_keyboard_yellow);
    }

    private void loadSuccessBackground() {
        if (this.successBackground == null)
            this.successBackground = getResources().getDrawable(R.drawable.bg_message_keyboard_green);
    }

    private void loadCriticalBackground() {
        if (this.criticalBackground == null)
            this.criticalBackground = getResources().getDrawable(R.drawable.bg_message_keyboard_red);
    }

    @Override
    protected void findViews() {
        // Inflation must come first so that the container holds the views looked up here. A layout
        // missing one of these ids leaves that field null, which later fails when
        // setButtonsVisible or setTypeIcon uses it.
        inflateLayout();
        this.title = ((TextView) this.container.findViewById(R.id.dialogTitle));
        this.subtitle = ((TextView) this.container.findViewById(R.id.dialogSubtitle));
        this.middleTitle = ((TextView) this.container.findViewById(R.id.dialogMiddleTitle));
        this.middleSubtitle = ((TextView) this.container.findViewById(R.id.dialogMiddleSubtitle));
        this.alarmIcon = ((ImageView) this.container.findViewById(R.id.dialogAlarmIcon));
        this.button1 = ((Button) this.container.findViewById(R.id.dialogButton1));
        this.button2 = ((Button) this.container.findViewById(R.id.dialogButton2));
        this.button3 = ((Button) this.container.findViewById(R.id.dialogButton3));
        this.checkBox = ((CheckBox) this.container.findViewById(R.id.checkBox));
        this.spacer2View = this.container.findViewById(R.id.spacer2);
        this.spacer3View = this.container.findViewById(R.id.spacer3);
        this.buttonsLayout = this.container.findViewById(R.id.dialogButtonsLayout);
    }

    /**
     * A subclass can override this to inflate another layout, but that layout must carry the same
     * ids for findViews to work.
     */
    protected void inflateLayout() {
        DialogInflater.inflateLayout(this, R.layout.dialog_popup);
    }

    @Override
    public void onShown() {
        this.presenter.onShown();
    }

    @Override
    protected String getReadableName() {
        return "DialogPopup";
    }

    /**
     * Adds nothing to BaseDialogPresenter. As a non-static inner class, each instance also holds a
     * reference to its DialogPopup.
     */
    private class DialogPresenter extends BaseDialogPresenter {
        public DialogPresenter(ScreenController controller, DialogController dialogController, PopupSettings settings) {
            super(controller, dialogController, settings);
        }
    }
}
