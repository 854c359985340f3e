/*
 * Base for two-column selection dialogs, the two-picker counterpart of BarrelDialog. Subclasses
 * bind the view fields in inflateLayout; setup then loads each column into its picker with its
 * title and starting item. Confirm passes both current items as one CombinedSelectionItem to the
 * listener and closes; cancel closes without calling it.
 */
package com.ralmefen.backend.customViews.dialogSelection.doubleSelection;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.customViews.BaseDialog;
import com.ralmefen.backend.customViews.dialogSelection.BarrelPicker;
import com.ralmefen.backend.customViews.dialogSelection.SelectionListener;
import com.ralmefen.backend.customViews.dialogSelection.combined.CombinedSelectionItem;
import com.ralmefen.backend.customViews.dialogSelection.combined.SelectionColumn;

public abstract class DialogBase extends BaseDialog {
    protected TextView titleView;
    protected BarrelPicker firstPicker;
    protected BarrelPicker secondPicker;
    protected View cancelView;
    protected Button confirmButton;
    protected String title;
    protected SelectionColumn firstColumn;
    protected SelectionColumn secondColumn;
    protected SelectionListener selectionListener;

    public DialogBase(App2 app, String title, SelectionColumn firstColumn, SelectionColumn secondColumn, SelectionListener selectionListener) {
        super(app);
        this.title = title;
        this.firstColumn = firstColumn;
        this.secondColumn = secondColumn;
        this.selectionListener = selectionListener;

        inflateLayout();
        setup();
    }

    @Override
    protected void setup() {
        super.setup();

        titleView.setText(title);
        fillPicker(firstPicker, firstColumn);
        fillPicker(secondPicker, secondColumn);
        cancelView.setOnClickListener(v -> close());
        confirmButton.setOnClickListener(v -> onConfirm());
    }

    private void fillPicker(BarrelPicker picker, SelectionColumn column) {
        if (column.getTitleResId() != 0) picker.setTitle(column.getTitleResId());
        picker.setItems(column.getItems());
        picker.setCurrentItemIndex(column.getSelectedIndex());
    }

    private void onConfirm() {
        selectionListener.onResponse(new CombinedSelectionItem(firstPicker.getCurrentItem(), secondPicker.getCurrentItem()));
        close();
    }

    protected abstract void inflateLayout();
}
