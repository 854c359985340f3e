/*
 * Base for single-choice dialogs built on BarrelPicker. Subclasses bind the view fields in
 * inflateLayout before setup loads the items into the picker and selects initialIndex. Confirm
 * passes the picker's current item to the listener and closes; cancel closes without calling the
 * listener.
 */
package com.ralmefen.backend.customViews.dialogSelection;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.customViews.BaseDialog;

import java.util.List;

public abstract class BarrelDialog extends BaseDialog {
    protected BarrelPicker barrelPicker;
    protected TextView titleView;
    protected View cancelView;
    protected Button confirmButton;
    protected String title;
    protected List<SelectionItem> items;
    protected boolean confirmed = false;
    protected SelectionListener selectionListener;
    protected int initialIndex;

    public BarrelDialog(App2 app, String title, List<SelectionItem> items, int initialIndex, SelectionListener selectionListener) {
        super(app);
        this.selectionListener = selectionListener;
        this.items = items;
        this.title = title;
        this.initialIndex = initialIndex;

        inflateLayout();
        setup();
    }

    @Override protected void setup() {
        super.setup();

        titleView.setText(title);
        barrelPicker.setItems(items);
        // Must follow setItems, because setCurrentItemIndex ignores indices outside the loaded
        // list.
        barrelPicker.setCurrentItemIndex(initialIndex);
        cancelView.setOnClickListener(this::onCancelClicked);
        confirmButton.setOnClickListener(this::onCloseClick);
    }

    private void onCancelClicked(View v) {
        close();
    }

    private void onCloseClick(View v) {
        // getCurrentItem falls back to the first item when nothing was selected, and returns null
        // only if items is empty.
        selectionListener.onResponse(barrelPicker.getCurrentItem());
        close();
    }

    protected abstract void inflateLayout();
}
