/*
 * The round "?" a wizard page shows next to a field; tapping it opens that field's hint.
 */
package com.ralmefen.backend.customViews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ralmefen.backend.R;

public class HintView extends TextView {

    public HintView(Context context) {
        this(context, null);
    }

    public HintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (TextUtils.isEmpty(getText())) setText("?");
        if (getBackground() == null) setBackgroundResource(R.drawable.hint_background);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }
}
