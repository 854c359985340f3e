/*
 * Opens the set-up pages of the chosen Home Center type; the pages read the type from the tag.
 */
package com.ralmefen.hc_wizard.setup.hc_type;

import com.ralmefen.flow.TagHolder;
import com.ralmefen.mvp.BasePresenter;

public class HcTypePresenter extends BasePresenter<HcTypeModel, HcTypeContract.Screen> implements HcTypeContract.Presenter {

    @Override
    public void onHc2Selected() {
        flow.handleTag(new TagHolder(HcTypeModel.HC2_PAGER));
    }

    @Override
    public void onHcLiteSelected() {
        flow.handleTag(new TagHolder(HcTypeModel.HCL_PAGER));
    }
}
