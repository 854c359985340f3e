/*
 * The set-up pages of a new Home Center: page title and subtitle, the label of the button (skip
 * the guide, or next on its last page), the LED marks of the pictures and the indicator's span.
 */
package com.ralmefen.hc_wizard.setup.configure;

import com.ralmefen.hc_wizard.WizardPresenter;
import com.ralmefen.hc_wizard.WizardView;

import java.util.List;

public class ConfigureContract {

    public interface Screen extends WizardView {
        void showNextLabel();

        void showSkipLabel();

        void setTitleText(int title);

        void setSubtitleText(int subtitle);

        void hideLeds();

        void runPendingCallback();

        double getIndicatorStart();

        double getIndicatorEnd();

        double[] getLargeLedPositions();

        double[] getSmallLedPositions();
    }

    public interface Presenter extends WizardPresenter<ConfigureModel> {
        List<ConfigureModel.Page> getPages();

        void onNextClicked();

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
