/*
 * Inflates the manage_home layout into a frame, shows the login status once, and routes clicks on
 * its six add and remove buttons to a single ManageHomeListener. Clicks are ignored while no
 * listener is set, and the listener is dropped when the view detaches.
 */
package com.ralmefen.tablet.settings;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.hc_wizard.common.RalmefenIdLoginBinder;
import com.ralmefen.tablet.R;

public final class ManageHomeView extends FrameLayout implements View.OnClickListener {
    public interface ManageHomeListener {
        void onAddDevice();

        void onRemoveDevice();

        void onAddRoom();

        void onRemoveRoom();

        void onAddSection();

        void onRemoveSection();
    }

    private ManageHomeListener listener;

    /**
     * Each id gets this view as its click listener, and onClick switches on the clicked id, so the
     * order here does not matter.
     */
    private static final int[] buttonIds = {R.id.addDevice, R.id.removeDevice,
            R.id.addRoom, R.id.removeRoom,
            R.id.addSection, R.id.removeSection};

    public ManageHomeView(Context context) {
        super(context);
        this.initLayout();
    }

    private void initLayout() {
        addView(inflate(getContext(), R.layout.manage_home, null));
        bindButtons();
    }

    private void bindButtons() {
        TextView ralmefenIdLogin = findViewById(R.id.ralmefenIdLogin);
        // Login status is read once at construction and does not follow later login changes.
        RalmefenIdLoginBinder.bindLoginText(ralmefenIdLogin, ServiceLocator.getInstance().getRalmefenIdClient().getLoginStatus());

        for (int id : buttonIds) {
            bindClickListener(id);
        }
    }

    private void bindClickListener(int id) {
        findViewById(id).setOnClickListener(this);
    }

    public void setOnManageHomeListener(ManageHomeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // A click before setOnManageHomeListener, or after detach, does nothing.
        if (listener == null) return;
        switch (v.getId()) {
            case R.id.addDevice:
                listener.onAddDevice();
                break;
            case R.id.removeDevice:
                listener.onRemoveDevice();
                break;
            case R.id.addRoom:
                listener.onAddRoom();
                break;
            case R.id.removeRoom:
                listener.onRemoveRoom();
                break;
            case R.id.addSection:
                listener.onAddSection();
                break;
            case R.id.removeSection:
                listener.onRemoveSection();
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A view attached again ignores clicks until setOnManageHomeListener is called again.
        listener = null;
    }

    protected String getReadableName() {
        return "Settings (Manage Home)";
    }
}
