/*
 * Base for multi-select dialogs. The constructor stores the icon, title, subtitle, items and
 * initially selected positions, then calls the subclass's inflateLayout to bind the view fields,
 * and only after that setup. setup fills those views and attaches a CheckableItemAdapter. The
 * confirm button reports the checked items and positions to the listener and closes the dialog.
 */
package com.ralmefen.backend.customViews.dialogSelection;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.customViews.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class ListSelectionDialog extends BaseDialog {
    protected ListView itemList;
    protected CheckableItemAdapter adapter;
    protected TextView titleView;
    protected TextView subtitleView;
    protected ImageView iconImage;
    protected Button confirmButton;
    protected List<SelectionItem> items;
    protected Drawable icon;
    protected String title;
    protected String subtitle;
    protected MultiSelectionListener listener;

    /**
     * Replaced by the constructor argument. That list goes to the adapter, which edits it in place
     * as rows are toggled.
     */
    private List<Integer> selectedPositions = new ArrayList<>();

    public ListSelectionDialog(App2 app, Drawable icon, String title, String subtitle, List<SelectionItem> items, List<Integer> selectedPositions, MultiSelectionListener listener) {
        super(app);
        this.listener = listener;
        this.items = items;
        this.subtitle = subtitle;
        this.icon = icon;
        this.title = title;
        this.selectedPositions = selectedPositions;

        // inflateLayout must assign itemList, titleView, subtitleView, iconImage and
        // confirmButton, because setup dereferences all of them.
        inflateLayout();
        setup();
    }

    @Override protected void setup() {
        super.setup();

        this.iconImage.setImageDrawable(icon);
        this.titleView.setText(title);
        this.subtitleView.setText(subtitle);

        adapter = new CheckableItemAdapter(AppResources.Layouts.dialog_select_item, items, selectedPositions);
        itemList.setAdapter(adapter);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // listener is not null-checked here, so one must be supplied.
                listener.onResponse(adapter.getCheckedItems(), adapter.getCheckedPositions());
                closeDelayed();
            }
        });
    }

    protected abstract void inflateLayout();
}
