/*
 * Compound view that pairs an optional title with a WheelPicker, configured from XML attributes of
 * the BarrelPicker styleable. Items are kept as SelectionItem objects in a private list whose
 * order matches the strings given to the wheel, so one wheel position indexes both. currentItem is
 * updated by wheel selection or by the setCurrent methods, and the listener is notified only on
 * wheel selection. initViews must have run (it is skipped in edit mode) before any setter touches
 * the wheel or title.
 */
package com.ralmefen.backend.customViews.dialogSelection;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ralmefen.backend.AppResources;

import java.util.ArrayList;
import java.util.List;

public class BarrelPicker extends LinearLayout {
    private int pickerColor;
    private int linesColor;
    private int currentItemColor;
    private int itemTextSize;
    private int visibleItemCount;
    private int titleResId;
    private int itemSpace;

    private WheelPicker wheelPicker;
    private TextView titleView;

    private final List<SelectionItem> items = new ArrayList<>();
    private SelectionItem currentItem;
    private SelectionListener selectionListener;

    public BarrelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read once here. A value of 0 from any of them means not set, and
        // initViews then leaves the wheel's own setting in place.
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.BarrelPicker, 0, 0);

        pickerColor = a.getColor(AppResources.Styleable.BarrelPicker_picker_color, 0);
        linesColor = a.getColor(AppResources.Styleable.BarrelPicker_lines_color, 0);
        currentItemColor = a.getColor(AppResources.Styleable.BarrelPicker_current_item_color, 0);
        visibleItemCount = a.getInt(AppResources.Styleable.BarrelPicker_item_count, 0);
        itemTextSize = a.getDimensionPixelSize(AppResources.Styleable.BarrelPicker_item_text_size, 0);
        titleResId = a.getResourceId(AppResources.Styleable.BarrelPicker_picker_title, 0);
        itemSpace = a.getDimensionPixelSize(AppResources.Styleable.BarrelPicker_item_space, 0);

        // Recycled right after reading, since the TypedArray is not needed later.
        a.recycle();

        // In the layout editor no child views are created, so wheelPicker and titleView stay null
        // and the public setters must not be called there.
        if (!isInEditMode()) initViews();
    }

    private void initViews() {

        // Inflating with this as root attaches the layout's views to this LinearLayout, so the
        // lookups below search its children.
        View view = inflate(getContext(), AppResources.Layouts.barrel_picker_layout, this);
        wheelPicker = (WheelPicker) view.findViewById(AppResources.Ids.picker);
        titleView = (TextView) view.findViewById(AppResources.Ids.title);

        wheelPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int position) {
            }

            @Override
            public void onWheelSelected(int position) {
                // The guard leaves currentItem unchanged when the list is empty, but the listener
                // is still called and may receive null.
                if (!items.isEmpty()) currentItem = items.get(position);
                if (selectionListener != null) selectionListener.onResponse(currentItem);
            }

            @Override
            public void onWheelScrollStateChanged(int position) {

            }
        });

        if (currentItemColor != 0) wheelPicker.setSelectedItemTextColor(currentItemColor);
        if (pickerColor != 0) wheelPicker.setItemTextColor(pickerColor);
        if (linesColor != 0) wheelPicker.setIndicatorColor(linesColor);
        if (visibleItemCount != 0) wheelPicker.setVisibleItemCount(visibleItemCount);
        if (itemTextSize != 0) wheelPicker.setItemTextSize(itemTextSize);
        if (itemSpace != 0) wheelPicker.setItemSpace(itemSpace);

        // With no title resource the title is hidden; either setTitle makes it visible again
        // later.
        if (titleResId != 0) setTitle(titleResId);
        else titleView.setVisibility(GONE);

        wheelPicker.setCurved(true);
        wheelPicker.setIndicator(true);
        wheelPicker.setAtmospheric(true);
        wheelPicker.setIndicatorSize(2);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
        titleView.setVisibility(VISIBLE);
    }

    public void setItems(List<SelectionItem> items) {
        // Elements are copied into the picker's own list, so later changes to the caller's list
        // don't reach it.
        this.items.clear();
        this.items.addAll(items);

        // The same list produces the strings, so wheel position i shows items.get(i).toString().
        wheelPicker.setData(toStringList(items));
    }

    private List<String> toStringList(List<SelectionItem> items) {
        List<String> result = new ArrayList<>();

        for (SelectionItem i : items) {
            result.add(i.toString());
        }

        return result;
    }

    public void setSelectionCallback(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public SelectionItem getCurrentItem() {
        // An empty list gives null. Otherwise, if nothing has been selected yet, the first item is
        // returned.
        if (items.isEmpty()) return null;
        if (currentItem != null) return currentItem;
        if (!items.isEmpty()) return items.get(0);
        return currentItem;
    }

    public void setCurrentItem(SelectionItem item) {
        currentItem = item;
        // If item is not in the list, indexOf gives -1 and that value goes to the wheel as is,
        // while currentItem still holds item.
        wheelPicker.setSelectedItemPosition(items.indexOf(item));
    }

    public void setCurrentItemIndex(int index) {
        // Out-of-range indices are ignored, for example index 3 with three items, which leaves
        // both the wheel and currentItem as they were.
        if (index >= items.size() || index < 0)return;

        wheelPicker.setSelectedItemPosition(index);
        currentItem = items.get(index);
    }


    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);
    }
}
