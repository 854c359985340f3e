/*
 * Walks through the set-up guide of the Home Center type the opening tag named (HC2 or Lite). Each
 * page sets the title and subtitle; pages that do not point at the LEDs hide the LED marks. The
 * button skips the guide until its last page, where it reads next; either way it goes on to the
 * Wi-Fi step (CONFIGURE_PAGER_FINISHED).
 */
package com.ralmefen.hc_wizard.setup.configure;

import android.support.v4.view.ViewPager;

import com.ralmefen.flow.TagHolder;
import com.ralmefen.flow.Tagged;
import com.ralmefen.hc_wizard.setup.hc_type.HcTypeModel;
import com.ralmefen.mvp.BasePresenter;

import java.util.List;

public class ConfigurePresenter extends BasePresenter<ConfigureModel, ConfigureContract.Screen> implements ConfigureContract.Presenter {

    private List<ConfigureModel.Page> pages;

    @Override
    public List<ConfigureModel.Page> getPages() {
        if (pages == null) {
            Tagged opening = flow.getTagSource();
            pages = model.getPages(opening != null && HcTypeModel.HCL_PAGER.equals(opening.getTag()));
        }
        return pages;
    }

    @Override
    protected void onViewAttached() {
        onPageSelected(0);
    }

    @Override
    public void onPageSelected(int position) {
        ConfigureModel.Page page = getPages().get(position);
        getView().setTitleText(page.getTitle());
        getView().setSubtitleText(page.getSubtitle());
        if (!page.showsLeds()) {
            getView().hideLeds();
        }
        if (position == getPages().size() - 1) {
            getView().showNextLabel();
        } else {
            getView().showSkipLabel();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            getView().runPendingCallback();
        }
    }

    @Override
    public void onNextClicked() {
        flow.handleTag(new TagHolder("CONFIGURE_PAGER_FINISHED"));
    }
}
