/*
 * Builds the rows of the arm-conditions list. Each DeviceSlot row uses the arm_condition_list_item
 * layout, and a recycled row view is reused when the ListView supplies one. BaseListAdapter then
 * fills the row through the holder built by createViewHolder.
 */
package com.ralmefen.tablet.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.BaseListAdapter;
import com.ralmefen.backend.model.DeviceSlot;
import com.ralmefen.tablet.R;

import java.util.List;

public class ArmConditionAdapter extends BaseListAdapter {

    public ArmConditionAdapter(App2 activity, List<DeviceSlot> list) {
        super(activity, list);

        initialize();
    }

    private void initialize() {
        BaseApplication.ignoreHcTag("init");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseApplication.ignoreHcTag("get view position: " + position + " res: " + getLayout());
        // A new row is inflated only when convertView is null. Passing parent with attachToRoot
        // false gives the row correct layout params and leaves it to the ListView to add the row.
        return super.getView(position, (convertView == null) ?
                                       inflater.inflate(getLayout(), parent, false) :
                                       convertView,
                parent);
    }

    //_ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _
    // Layout
    //- - - - - - - - - - - - - - - - - - -

    protected static int getLayout() {
        // Static and fixed, so every row of this adapter uses the same item layout.
        BaseApplication.ignoreHcTag("getLayout");
        return R.layout.arm_condition_list_item;
    }

    @Override
    protected ViewHolder createViewHolder(View v) {
        // Maps the row's child views by id into the base holder. An id that is missing from the
        // row layout leaves that holder field null.
        BaseListAdapter.ViewHolder holder = new BaseListAdapter.ViewHolder();
        holder.icon = (ImageView) v.findViewById(R.id.img);
        holder.name = (TextView) v.findViewById(R.id.name);
        holder.comment = (TextView) v.findViewById(R.id.comment);
        holder.actionDoneText = (TextView) v.findViewById(R.id.actionDoneText);
        holder.button = (Button) v.findViewById(R.id.button);
        holder.rightContainer = (ViewGroup) v.findViewById(R.id.rightContainer);
        return holder;
    }
}
