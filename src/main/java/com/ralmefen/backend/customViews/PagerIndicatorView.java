/*
 * Shows a row of five step indicators from one inflated layout. Steps before the current one are
 * drawn as done, the current one as active, and the rest as pending; the first step is active
 * after construction.
 */
package com.ralmefen.backend.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralmefen.backend.AppResources;

import java.util.ArrayList;
import java.util.List;

public class PagerIndicatorView extends LinearLayout {
    private List<ImageView> indicators = new ArrayList<>();

    public PagerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIndicators();
    }

    private void initIndicators() {
        inflate(getContext(), AppResources.Layout.pager_indicator, this);

        // The order of these adds sets the step index, 0 to 4, that setCurrent uses.
        indicators.add((ImageView) findViewById(AppResources.Ids.pagerIndicator1));
        indicators.add((ImageView) findViewById(AppResources.Ids.pagerIndicator2));
        indicators.add((ImageView) findViewById(AppResources.Ids.pagerIndicator3));
        indicators.add((ImageView) findViewById(AppResources.Ids.pagerIndicator4));
        indicators.add((ImageView) findViewById(AppResources.Ids.pagerIndicator5));

        setCurrent(0);
    }

    /**
     * current must be 0 to 4, or get throws IndexOutOfBoundsException. Example: setCurrent(2)
     * marks 0 and 1 done, marks 2 to 4 as next, then sets 2 to on.
     */
    public void setCurrent(int current) {
        for (int i = 0; i < current; i++) {
            indicators.get(i).setImageResource(AppResources.Drawable.wizard_pagination_done);
        }

        for (int i = current; i < indicators.size(); i++) {
            indicators.get(i).setImageResource(AppResources.Drawable.wizard_pagination_next);
        }
        // The second loop has just marked this index as next; this line overrides it with the
        // active image.
        indicators.get(current).setImageResource(AppResources.Drawable.wizard_pagination_on);
    }

}
