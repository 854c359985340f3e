/*
 * ArrayAdapter that shows each SelectionItem as a name and a checkbox, keeping the selection as a
 * list of row positions. That list is the one passed in: it is kept by reference and changed in
 * place as rows are tapped, so the caller sees the same state that getCheckedPositions and
 * getCheckedItems report. Row views are recycled through a ViewHolder stored in the view's tag.
 */
package com.ralmefen.backend.customViews.dialogSelection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.app.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class CheckableItemAdapter extends ArrayAdapter<SelectionItem> {
    private LayoutInflater inflater;
    private int layoutResId;
    private List<Integer> checkedPositions;

    public CheckableItemAdapter(int resource, List<SelectionItem> objects, List<Integer> selectedPositions) {
        super(BaseApplication.getContext(), resource, objects);
        this.checkedPositions = selectedPositions;
        inflater = (LayoutInflater) BaseApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResId = resource;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views already carry a ViewHolder tag from inflateItemView, so the cast holds in
        // both branches.
        View view = convertView == null ? inflateItemView(parent) : convertView;
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.nameView.setText(getItem(position).toString());
        // The checkbox is reset on every bind, because a recycled view may still show the state of
        // the row it last displayed.
        holder.checkBox.setChecked(checkedPositions.contains(position));
        // The listener is replaced on each bind, so a recycled row toggles its new position, not
        // the old one.
        view.setOnClickListener((v) -> toggleItem(position, holder, v));
        return view;
    }

    private void toggleItem(int position, ViewHolder holder, View v) {
        boolean checked = checkedPositions.contains(position);
        if (checked) {
            holder.checkBox.setChecked(false);
            // Integer.valueOf selects remove(Object). remove(int) would remove by index, so
            // unchecking position 5 with two entries would throw.
            checkedPositions.remove(Integer.valueOf(position));
        } else {
            holder.checkBox.setChecked(true);
            // The list keeps tap order, not row order; tapping rows 3 then 1 gives [3, 1].
            checkedPositions.add(position);
        }
    }

    private View inflateItemView(ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View inflated = inflater.inflate(layoutResId, parent, false);
        holder.nameView = (TextView) inflated.findViewById(AppResources.Ids.name);
        holder.checkBox = (CheckBox) inflated.findViewById(AppResources.Ids.selectedBox);
        inflated.setTag(holder);
        return inflated;
    }

    public List<Integer> getCheckedPositions() {
        return checkedPositions;
    }

    public List<SelectionItem> getCheckedItems() {
        List<SelectionItem> items = new ArrayList<>();
        for (Integer i : checkedPositions) {
            // Items come back in the same order as checkedPositions.
            items.add(getItem(i));
        }
        return items;
    }

    private class ViewHolder {
        public TextView nameView;
        public CheckBox checkBox;
    }
}
