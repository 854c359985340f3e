/*
 * Walks the user through a pager of configuration pages whose content comes from the presenter.
 * The presenter also drives the rest of the screen through the Screen methods: the next button's
 * label (next or skip), the title and subtitle text, and hiding the three LED images. Page changes
 * travel from the pager listener to the presenter and to the PagerIndicatorView, and next taps go
 * straight to the presenter. The fragment also reports fixed fractional positions for the
 * indicator and the large and small LEDs. inflateBody must run before initPresenter, because
 * initPresenter uses pager.
 */
package com.ralmefen.tablet.hc_wizard.setup;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ralmefen.backend.customViews.PagerIndicatorView;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.BaseWizardFragment;
import com.ralmefen.hc_wizard.setup.configure.ConfigureCallback;
import com.ralmefen.hc_wizard.setup.configure.ConfigureContract;
import com.ralmefen.hc_wizard.setup.configure.ConfigureModel;
import com.ralmefen.hc_wizard.setup.configure.ConfigurePagerAdapter;
import com.ralmefen.hc_wizard.setup.configure.ConfigurePresenter;
import com.ralmefen.logging.Logger;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.tablet.R;

import java.util.ArrayList;
import java.util.List;

public class ConfigurePagerFragment extends BaseWizardFragment implements ConfigureContract.Screen {
    private Button nextButton;
    private ViewPager pager;
    private com.ralmefen.backend.customViews.PagerIndicatorView pagerIndicator;
    private ConfigureCallback pendingCallback;



    /**
     * Filled in inflateBody with three views; nothing here removes entries, so a repeated
     * inflateBody would add three more.
     */
    private List<ImageView> ledViews = new ArrayList<>();

    @Override
    protected void initPresenter(SubFlow subFlow) {
        Logger.log("ConfigurePagerFragment: initPresenter");
        presenter = ServiceLocator.getInstance().get(ConfigurePresenter.class);
        getPresenter().setFlow(subFlow);
        getPresenter().setModel(new ConfigureModel());
        // The adapter is built after setModel, so getPages runs on a presenter that already has
        // its model. This line dereferences pager, so inflateBody must have run first or it throws
        // a NullPointerException.
        pager.setAdapter(new ConfigurePagerAdapter(getActivity(), getPresenter().getPages()));
        // Unlike the other wizard screens shown, this one also calls the base initPresenter,
        // after its own setup.
        super.initPresenter(subFlow);
    }

    private ConfigureContract.Presenter getPresenter() {
        return (ConfigureContract.Presenter) presenter;
    }

    @Override
    protected void inflateBody(LayoutInflater inflater, ViewGroup bodyContainer) {
        Logger.log("ConfigurePagerFragment: inflate body");
        inflater.inflate(R.layout.body_configure_pager, bodyContainer);
        pager = (ViewPager) bodyContainer.findViewById(R.id.viewPager);
        pagerIndicator = (com.ralmefen.backend.customViews.PagerIndicatorView) bodyContainer.findViewById(R.id.pagerIndicator);
        nextButton = (Button) bodyContainer.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onNextClicked();
            }
        });
        rootView.setBackgroundResource(R.drawable.wizard_bg_2);
        // The anonymous listener does three things: onPageSelected forwards the page index to the
        // presenter and the indicator, onPageScrollStateChanged forwards a state value to the
        // presenter, and onPageScrolled ignores its input.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Logger.log("ConfigurePagerFragment: onPageSelected: " + position);
                getPresenter().onPageSelected(position);
                // The presenter is told first, then the indicator moves to the same position, so
                // both always see the same index.
                pagerIndicator.setCurrent(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                getPresenter().onPageScrollStateChanged(state);
            }
        });

        // Added in the order led3, led2, led1; hideLeds treats them alike, so the order does not
        // affect it.
        ledViews.add((ImageView) bodyContainer.findViewById(R.id.led3));
        ledViews.add((ImageView) bodyContainer.findViewById(R.id.led2));
        ledViews.add((ImageView) bodyContainer.findViewById(R.id.led1));
    }

    @Override
    public void showNextLabel() {
        nextButton.setText(R.string.next);
    }

    @Override
    public void showSkipLabel() {
        nextButton.setText(R.string.skip);
    }

    @Override
    public void setTitleText(int title) {
        // Receives a string resource id chosen by the presenter. That is why showTitle and
        // showSubtitle below do nothing on this screen.
        titleView.setText(title);
    }

    @Override
    public void setSubtitleText(int subtitle) {
        subtitleView.setText(subtitle);
    }

    @Override
    public void hideLeds() {
        for (ImageView led : ledViews)
            led.setVisibility(View.INVISIBLE);
    }

    @Override
    public void runPendingCallback() {
        // The field is read once into a local, so the null check and the run call use the same
        // reference.
        ConfigureCallback pendingCallback = this.pendingCallback;
        if (pendingCallback != null)
            pendingCallback.run();
    }

    @Override
    public void showTitle() {
        // do nothing
    }

    @Override
    public void showSubtitle() {
        // do nothing
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        // do nothing
    }

    @Override
    public void onKeyboardClosed() {
        // do nothing
    }

    @Override
    protected void onStartUp() {
        // do nothing
    }

    @Override
    protected String getScreenName() {
        return "Wizard - configure";
    }

    @Override
    public double getIndicatorStart() {
        // Fixed fractions returned through the Screen contract; the start, 0.355, is below the
        // end, 0.667.
        return 0.355;
    }

    @Override
    public double getIndicatorEnd() {
        return 0.667;
    }

    @Override
    public double[] getLargeLedPositions() {
        // Three ascending fractions; the small set below is also ascending and ends before the
        // first large value (0.64 < 0.6675).
        return new double[]{0.6675, 0.78846, 0.90209};
    }

    @Override
    public double[] getSmallLedPositions() {
        return new double[]{0.45,0.545,0.64};
    }
}
