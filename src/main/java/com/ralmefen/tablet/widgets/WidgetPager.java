/*
 * Keeps a list of pages, each pairing a widget board with the vertical container that holds a roof
 * image above it, and serves them to a ViewPager through an inner adapter whose count is the list
 * size. reset loads the layout through WidgetLoader, builds one page per loaded widget list,
 * attaches the adapter and leaves edit mode. Page selection and scroll state drive the boards'
 * lifecycle: all boards pause while the pager moves, and only the settled page resumes after a
 * short delay. Edit mode is pushed to every board and may add blank pages, which are trimmed again
 * on exit. Device updates, pause and destroy go to all boards.
 */
package com.ralmefen.tablet.widgets;

import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralmefen.backend.lifecycle.BackendLifecycle;
import com.ralmefen.backend.RelativeLayoutOptChild;
import com.ralmefen.backend.RelativeLayoutOptController;
import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.BlockableViewPager;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsEvent;
import com.ralmefen.backend.model.Room;
import com.ralmefen.tablet.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Controls the pages of a widget board shown in a ViewPager.
 */

public class WidgetPager implements BackendLifecycle, DeviceUpdateListener, WidgetBoardListener {
    /**
     * Shared with the adapter, where list index equals pager position, so every add or remove must
     * be followed by notifyDataSetChanged.
     */
    public List<Page> pages = new ArrayList<>();

    public BlockableViewPager viewPager;
    private WidgetPagerAdapter adapter;
    private RoofImage roof;
    /**
     * Number of pages that addEmptyWidgets fills up to while editing; with 1 loaded page it adds 2
     * blank ones.
     */
    private int pageCount = 3;
    /**
     * Passed to setOffscreenPageLimit in reset, so this many neighbours on each side stay
     * instantiated.
     */
    private int offscreenPageLimit = 2;
    /**
     * Set through setEditable; it decides whether enterEditMode adds blank pages and is handed to
     * each board when the adapter instantiates it.
     */
    private boolean roofVisible = true;
    /**
     * Position from the last onPageSelected; resumed when scrolling stops and on onResume.
     */
    private int currentPage = 0;
    /**
     * Page resumed last, used only to tell a real page change from a repeated resume of the same
     * page.
     */
    private int lastPage =0;
    private WidgetLoader loader;

    public WidgetPager(BlockableViewPager viewPager, UiUtils.WidgetType type, Room model) {
        this.viewPager = viewPager;
        loader = new WidgetLoader(this, type, model);
        BaseApplication.ignoreNetLog("constructor set listner");
        this.viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Same as the other constructor, but the caller chooses how many neighbouring pages stay
     * instantiated.
     */
    public WidgetPager(BlockableViewPager viewPager, UiUtils.WidgetType type, Room model, int offscreenPageLimit) {
        this.viewPager = viewPager;
        loader = new WidgetLoader(this, type, model);
        this.offscreenPageLimit = offscreenPageLimit;
        this.viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * A selection pauses every board and then resumes only the new one; state 0 is ViewPager's
     * idle state, so a finished scroll resumes the current page and any drag or settling pauses
     * all.
     */
    ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            BaseApplication.ignoreNetLog("onPageSelected: " + position);
            currentPage = position;
            pauseAll();
            resumePage(currentPage);
        }
        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            if (state == 0)
                resumePage(currentPage);
            else
                pauseAll();
        }
    };




    private void pauseAll() {
        for (WidgetBoardListener pageWidget : getPageWidgets())
            pageWidget.onPause();
    }

    /**
     * Builds a new list in page order on each call, so index i matches pager position i.
     */
    public List<WidgetBoardListener> getPageWidgets() {
        List<WidgetBoardListener> result = new ArrayList<>();
        for (Page page : pages)
            result.add(page.widget);
        return result;
    }

    @Override
    public void onResume() {
        resumePage(currentPage);
    }

    /**
     * The resume runs 300 ms later on a Handler of the calling thread, so the position is checked
     * only when it runs, after pages may have been removed; with two pages, resumePage(2) does
     * nothing.
     */
    private void resumePage(final int position) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(hasPage(position)){
                    trackPageDragging(position);
                    BaseApplication.ignoreNetLog("resume page on position: " + position);
                    WidgetBoardListener page = getPageWidgets().get(position);
                    page.onResume();
                }
            }
        }, 300);
    }

    /**
     * True when position is below the page count: with 3 pages, positions 0 to 2 pass and 3 fails.
     */
    private boolean hasPage(int position) {
        return getPageWidgets().size() >= position+1;

    }

    /**
     * Records a dragging gesture only with more than one page and a page different from the last
     * resumed one; lastPage is updated either way, so resuming the same page twice records no
     * event.
     */
    private void trackPageDragging(int currentPage) {
        if (pages.size()>1&&lastPage !=currentPage) {
            Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.GESTURE, Analytics.AnalyticsAction.WIDGET_PAGE_DRAGGING, "");
        }
        lastPage = currentPage;
    }
    @Override
    public void onPause() {
        for (WidgetBoardListener pageWidget : getPageWidgets())
            pageWidget.onPause();
    }
    @Override
    public void onDevicesUpdated(List<Integer> deviceIds) {
        // Casts every board to DeviceUpdateListener, so each board placed in pages must implement
        // it.
        for (WidgetBoardListener pageWidget : getPageWidgets())
            ((DeviceUpdateListener) pageWidget).onDevicesUpdated(deviceIds);
    }

    @Override
    public boolean isEditMode() {
        if (pages.size() > 0) {
            // Only the board at the pager's current item decides; with no pages the answer is
            // false.
            WidgetBoardListener current = pages.get(viewPager.getCurrentItem()).widget;
            return current.isEditMode();
        }
        return false;
    }

    /**
     * Other boards enter edit mode with false first, and the current board goes last, being the
     * only one that gets withContent.
     */
    @Override
    public void enterEditMode(boolean withContent) {
        if (roof != null)
            roof.hide();
        if (pages.size() > 0) {
            WidgetBoardListener current = pages.get(viewPager.getCurrentItem()).widget;
            for (Page page : pages) {
                if (page.widget != current) {
                    page.widget.enterEditMode(false);
                }
            }
            current.enterEditMode(withContent);
        }
        if (roofVisible) {
            addEmptyWidgets();
        }
    }

    /**
     * Appends blank boards, already in edit mode, from the current page count up to pageCount;
     * createWidget(-1) adds each page and the adapter is then notified. With 3 or more pages
     * nothing is added.
     */
    void addEmptyWidgets() {
        for (int i = pages.size(); i < pageCount; i++) {
            WidgetBoardView child = createWidget(-1);
            child.enterEditMode(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A negative page leaves the board without widgets; otherwise it gets loader.getPage(page).
     * The board is stacked under a new roof image in a full-size vertical LinearLayout, and the
     * Page is appended, so call order sets pager position.
     */
    private WidgetBoardView createWidget(int page) {
        WidgetBoardView result = new WidgetBoardView(MainActivity.getInstance(), this, loader.type);
        result.initialize(MainActivity.getInstance());
        if (page >= 0) {
            result.setWidgets(loader.getPage(page));
        }
        ImageView roofImage = RoofImage.createRoofImage(MainActivity.getInstance());
        RoofImage alphaRoofImage = new RoofImage(roofImage);
        result.setRoofImage(alphaRoofImage);
        LinearLayout container = new LinearLayout(MainActivity.getInstance());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(roofImage);
        container.addView(result);

        pages.add(new Page(result, container));
        return result;
    }

    @Override
    public void notifyChanged() {
    }

    /**
     * load must run first so the loader's widgetPages exists before createWidget(i) reads it. The
     * adapter is attached only after all pages are built, so its first getCount sees them; exiting
     * edit mode then trims empty pages, and the page count is sent to analytics.
     */
    @Override
    public void reset() {
        BaseApplication.ignoreNetLog("INIT AFTER CONNECTION");
        loader.load();
        adapter = new WidgetPagerAdapter();
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
        for (int i = 0; i < loader.widgetPages.size(); i++) {
            createWidget(i);
        }
        viewPager.setAdapter(adapter);
        exitEditMode(true);
        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.WIDGET, AnalyticsEvent.INITIAL, pages.size() + "");
    }

    @Override
    public void exitEditMode(boolean withAction) {
        // The current item lookup below needs at least one page.
        if (pages.size() == 0) {
            return;
        }
        if (roof != null)
            roof.show();
        WidgetBoardListener current = pages.get(viewPager.getCurrentItem()).widget;
        for (Page page : pages) {
            if (page.widget != current) {
                page.widget.exitEditMode(false);
            }
        }
        // Only the current board gets withAction; the others were told false above.
        current.exitEditMode(withAction);

        // walk pages from the end so empty ones can be removed while iterating
        for (Iterator<Page> iterator = new UiUtils.ReverseIterable<>(pages).iterator(); iterator.hasNext(); ) {
            Page page= iterator.next();
            removeIfEmpty(iterator, page);
        }
        // currentPage may lie past the end after trimming; resumePage's own check then skips it.
        resumePage(currentPage);
    }

    /**
     * Never removes the last remaining page. When the board's countSlots(true) is 0 and the pager
     * shows the final page, the pager first moves back one so its current item stays in range; the
     * board is destroyed and removed through the iterator, not the list, and the adapter is
     * notified each time.
     */
    void removeIfEmpty(Iterator<Page> iterator, Page item) {
        if (pages.size() <= 1) {
            return;
        }
        if (item.widget.countSlots(true) == 0) {
            if (viewPager.getCurrentItem() == pages.size() - 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            }
            item.widget.destroy();
            iterator.remove();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void saveWidgets() {
        // Writes the boards' current widgets back through the loader, which replaces and saves its
        // widget pages.
        loader.updateFromPages(getPageWidgets());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void destroy() {
        BaseApplication.ignoreNetLog("WPC reset");
        for (WidgetBoardListener page : getPageWidgets()) {
            page.destroy();
        }
        pages.clear();
        // The adapter exists only once reset has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns POSITION_NONE for every item so each notifyDataSetChanged rebuilds all pages after
     * adds or removals.
     */
    protected class WidgetPagerAdapter extends PagerAdapter {
        /**
         * Guards a one-time manual resume of page 0, since ViewPager does not report the page
         * shown first as selected.
         */
        boolean firstPageStarted = false;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseApplication.ignoreNetLog("instantiate: position: "+ position+" mPages: "+pages.size());
            // Returns the container built in createWidget rather than a new view, so
            // isViewFromObject can compare by identity.
            LinearLayout view = pages.get(position).container;

            WidgetBoardListener widgetBoardView = pages.get(position).widget;
            widgetBoardView.setEditable(roofVisible);

            container.addView(view,0);

            View v = (View) widgetBoardView;
            // If the board sits under a RelativeLayoutOptController, it is told the child was
            // added.
            RelativeLayoutOptController controller = RelativeLayoutOptChild.findController(v);
            if (controller != null) {
                controller.handleChildAdded(v);
            }

            startFirstPageOnce(position);
            return view;
        }

        private void startFirstPageOnce(int position) {
            if (!firstPageStarted && position == 0) {
                BaseApplication.ignoreNetLog("startOnceFirstPageManually()");
                firstPageStarted=true;
                resumePage(0);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    public static class Page {
        WidgetBoardListener widget;
        LinearLayout container;

        public Page(WidgetBoardListener widget, LinearLayout container) {
            this.widget = widget;
            this.container = container;
        }
    }

    @Override
    public void setAlpha(float alpha) {
        viewPager.setAlpha(alpha);
    }

    @Override
    public void onDragStart() {
        // While a widget is dragged, swiping between pages is blocked so the drag is not taken for
        // a page change.
        viewPager.setScrollingEnabled(false);
    }

    @Override
    public void onDragEnd() {
        viewPager.setScrollingEnabled(true);
    }

    @Override
    public void setEditable(boolean canBeEdited) {
        this.roofVisible = canBeEdited;
    }
    @Override
    public int countSlots(boolean empty) {
        // The pager itself has no slots and always reports 0.
        return 0;
    }

}
