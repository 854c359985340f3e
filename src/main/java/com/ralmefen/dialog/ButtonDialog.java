/*
 * The button panel of a plugin device's remote control. Every element of the plugin's UI that
 * reacts to a release (an entry of its "uiCallbacks" property with eventType onReleased) becomes
 * a button in the root view, showing the subclass's drawable for that element, or the element's
 * name when there is none, on a background from the drawable factory. Pressing it sends the event
 * to the Home Center; the progress bar shows while it is on its way. When the Home Center refuses
 * it, an alert tells so: its positive and negative buttons go to the subclass's hooks, and whether
 * it can be cancelled is the subclass's choice. update rebuilds the panel when the device changed.
 */
package com.ralmefen.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.helpers.ButtonDrawableFactory;
import com.ralmefen.backend.model.Profile;
import com.ralmefen.dispatch.requests.CallUiEventRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class ButtonDialog {

    private static final String PRESS_EVENT = "onReleased";

    protected final App2 context;
    private final ViewGroup root;
    private final Profile profile;
    private final TextView title;
    private final TextView message;
    private final ScrollView scrollView;
    private final ProgressBar progress;
    private final ImageView icon;
    private final ButtonDrawableFactory drawableFactory;
    private final List<String> elements = new ArrayList<>();

    public ButtonDialog(App2 context, ViewGroup root, Profile profile, TextView title, TextView message,
                        ScrollView scrollView, ProgressBar progress, ImageView icon, ButtonDrawableFactory drawableFactory) {
        this.context = context;
        this.root = root;
        this.profile = profile;
        this.title = title;
        this.message = message;
        this.scrollView = scrollView;
        this.progress = progress;
        this.icon = icon;
        this.drawableFactory = drawableFactory;
        showProgress(false);
        bind();
    }

    protected abstract Drawable drawableForButton(String key);

    protected abstract boolean isCancelable();

    protected abstract void onNegativeClick(DialogInterface dialog);

    protected abstract void onPositiveClick(DialogInterface dialog);

    /**
     * Rebuilds the panel when the plugin device is among the changed ones.
     */
    public void update(List<Integer> deviceIds) {
        if (deviceIds == null || deviceIds.contains(profile.getId())) {
            bind();
        }
    }

    /**
     * The panel was asked to close: it is hidden.
     */
    protected void onCloseRequested() {
        root.setVisibility(View.GONE);
    }

    private void bind() {
        if (title != null) {
            title.setText(profile.getName());
        }
        if (icon != null && profile.getIcon() != null) {
            icon.setImageDrawable(profile.getIcon().getDrawable());
        }
        List<String> current = readElements();
        if (current.equals(elements) && root.getChildCount() == elements.size()) {
            return;
        }
        elements.clear();
        elements.addAll(current);
        root.removeAllViews();
        for (final String element : elements) {
            root.addView(createButton(element));
        }
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    private List<String> readElements() {
        List<String> result = new ArrayList<>();
        JSONArray callbacks = ((JSONObject) profile.getProperties()).optJSONArray("uiCallbacks");
        if (callbacks == null) {
            return result;
        }
        for (int i = 0; i < callbacks.length(); i++) {
            JSONObject callback = callbacks.optJSONObject(i);
            if (callback != null && PRESS_EVENT.equals(callback.optString("eventType"))
                    && !result.contains(callback.optString("name"))) {
                result.add(callback.optString("name"));
            }
        }
        return result;
    }

    private View createButton(final String element) {
        Button button = new Button(context);
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size));
        button.setBackground(drawableFactory.buildButtonDrawable(context, "", null, size, size));
        Drawable drawable = drawableForButton(element);
        if (drawable != null) {
            button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            button.setContentDescription(element);
        } else {
            button.setText(element);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                press(element);
            }
        });
        return button;
    }

    private void press(String element) {
        showProgress(true);
        ServiceLocator.getInstance().getDispatcher().dispatch(
                new CallUiEventRequest(profile.getId(), element, PRESS_EVENT, ""), new ApiCallback<Object, ApiError>() {
                    @Override
                    public void onSuccess(Object result) {
                        showProgress(false);
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        showProgress(false);
                        showError(error);
                    }
                });
    }

    private void showError(ApiError error) {
        if (message != null) {
            message.setText(error.getDescription());
        }
        new AlertDialog.Builder(context)
                .setTitle(profile.getName())
                .setMessage(error.getDescription())
                .setCancelable(isCancelable())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPositiveClick(dialog);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeClick(dialog);
                    }
                })
                .show();
    }

    private void showProgress(boolean show) {
        if (progress != null) {
            progress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
