/*
 * Base of the dialog that shows the HC's notification popups. The subclass finds its views
 * (findViews) and styles them for the popup type (setType, initViews); this base fills in the
 * popup's titles and up to three buttons and handles their taps: a button sends its action to the
 * HC, or runs the app's own code for the app's own popups, then moves the popup out of the current
 * list when it should and shows the next current popup, or closes when none is left. The close
 * tap of a popup shown from the history removes it from the history.
 */
package com.ralmefen.backend.customViews;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.helpers.AnimationEndListener;
import com.ralmefen.backend.homeNotifications.Popup;
import com.ralmefen.backend.homeNotifications.PopupButton;
import com.ralmefen.backend.homeNotifications.PopupManager;
import com.ralmefen.backend.homeNotifications.PopupRepository;
import com.ralmefen.tablet.dialogs.DialogController;
import com.nineoldandroids.animation.Animator;

import java.util.List;

public abstract class BasePopupView extends BaseDialog {
    static final String CUSTOM_CLICK_LISTENER = "CUSTOM_CLICK_LISTENER";

    protected Popup popup;
    protected PopupManager popupManager;
    protected TextView title, subtitle, middleTitle, middleSubtitle;
    protected ImageView alarmIcon;
    protected Button button1, button2, button3;
    protected CheckBox checkBox;
    protected View buttonsLayout;

    private final PopupRepository repository = new PopupRepository();

    public BasePopupView(App2 activity, Popup popup) {
        super(activity);
        this.popup = popup;
        this.popupManager = activity.popupNotifier;
        findViews();
        if (popup != null) {
            resetState();
            setType(popup.type);
            initViews();
        }
        setup();
    }

    protected abstract void findViews();

    protected abstract void initViews();

    protected abstract void setType(String type);

    public Popup getPopup() {
        return popup;
    }

    @Override
    protected void setCloseClickListener() {
        if (clickTarget != null) {
            clickTarget.setOnClickListener(v -> onCloseClicked());
        }
    }

    private void onCloseClicked() {
        if (popup != null && popup.historyEntry) {
            onRemoveFromHistory();
        }
        close();
    }

    /**
     * Fills the views from the current popup.
     */
    protected void resetState() {
        setText(title, popup.title);
        setText(subtitle, popup.subtitle);
        setText(middleTitle, popup.contentTitle);
        setText(middleSubtitle, popup.contentBody);
        if (checkBox != null) checkBox.setChecked(false);

        Button[] buttons = {button1, button2, button3};
        List<PopupButton> popupButtons = popup.buttons;
        int count = popupButtons == null ? 0 : Math.min(popupButtons.size(), buttons.length);
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] == null) continue;
            if (i < count) {
                final PopupButton popupButton = popupButtons.get(i);
                buttons[i].setText(popupButton.getCaption());
                buttons[i].setOnClickListener(v -> onButtonClicked(popupButton));
            } else {
                buttons[i].setOnClickListener(null);
            }
        }
        if (buttonsLayout != null) buttonsLayout.setVisibility(count > 0 ? VISIBLE : GONE);
        setButtonsVisible(count);
    }

    /**
     * Shows the first count buttons and hides the others.
     */
    protected void setButtonsVisible(int count) {
        Button[] buttons = {button1, button2, button3};
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != null) buttons[i].setVisibility(i < count ? VISIBLE : GONE);
        }
    }

    private void onButtonClicked(PopupButton button) {
        if (CUSTOM_CLICK_LISTENER.equals(button.getType())) {
            if (button.getOnPopupButtonClick() != null) button.getOnPopupButtonClick().run();
        } else if (popup.customPopupType == 0) {
            repository.sendAction(popup.id, button.getId(), button.getType());
        }
        handleButton(button);
    }

    /**
     * Moves the popup out of the current list when the button says so and closes this popup: the
     * next current one takes its place, or the dialog closes.
     */
    protected void handleButton(PopupButton button) {
        if (button.shouldRemoveDialog()) {
            popupManager.archivePopup(popup);
        }
        if (button.shouldCloseDialog()) {
            if (popupManager.hasCurrentPopups()) {
                refreshPopups();
            } else {
                close();
            }
        }
    }

    protected void onRemoveFromHistory() {
        popupManager.removeFromHistory(popup);
    }

    /**
     * Shows the newest current popup when it is not the one on screen.
     */
    public void refreshPopups() {
        final Popup first = popupManager.getFirstCurrentPopup();
        if (first == null || first == popup) return;
        animateOut(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                popup = first;
                resetState();
                setType(popup.type);
                initViews();
                animateIn(null);
            }
        });
    }

    protected void animateIn(AnimationEndListener listener) {
        if (listener != null) listener.onAnimationEnd(null);
    }

    protected void animateOut(AnimationEndListener listener) {
        if (listener != null) listener.onAnimationEnd(null);
    }

    protected void animateOut(DialogController dialogController) {
        animateOut((AnimationEndListener) null);
    }

    protected void showContent() {
        // the buttons come with the content, whatever the styling for the type hid
        if (buttonsLayout != null) buttonsLayout.setVisibility(popup.buttons == null || popup.buttons.isEmpty() ? GONE : VISIBLE);
        setVisibility(VISIBLE);
        animateIn(null);
    }

    public void onHidden() {
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE && getParent() != null;
    }

    private static void setText(TextView view, String text) {
        if (view != null) view.setText(text == null ? "" : text);
    }
}
