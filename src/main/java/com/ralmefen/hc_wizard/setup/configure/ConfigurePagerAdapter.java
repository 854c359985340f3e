/*
 * Shows the pictures of the set-up pages in the configure pager, one per page.
 */
package com.ralmefen.hc_wizard.setup.configure;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class ConfigurePagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<ConfigureModel.Page> pages;

    public ConfigurePagerAdapter(Context context, List<ConfigureModel.Page> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        // The page count comes from the list given at construction. If that list changes, the
        // pager has to be told.
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new ImageView is created for every page the pager asks for, and views are not reused.
        ImageView image = new ImageView(context);
        image.setImageResource(pages.get(position).getImage());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The view is added to the container and also returned as the page's key, which is why
        // isViewFromObject can compare by identity.
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem returned for this page.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
