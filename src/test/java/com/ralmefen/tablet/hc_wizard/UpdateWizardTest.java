/*
 * Drives the Home Center update wizard under Robolectric against an HC stub that offers version
 * 4.560. offer connects to a saved Home Center and returns the offer screen with its terms box
 * ticked. Each test then moves through the terms, updating, error and completed screens. home is
 * shared between offer, failed and the assertions, which read the version the stub reports as
 * current once the update is done. failed is polled through HomeStub.runUntil, so it has to
 * tolerate being called before an install has begun.
 */
package com.ralmefen.tablet.hc_wizard;

import static com.ralmefen.tablet.hc_wizard.WizardRun.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.ralmefen.stub.hc.HcHome;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.HomeStub;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.hc_wizard.completed.UpdateCompletedStep;
import com.ralmefen.tablet.hc_wizard.error.UpdateErrorStep;
import com.ralmefen.tablet.hc_wizard.terms.TermsStep;
import com.ralmefen.tablet.hc_wizard.update.progress.HcUpdatingPage;
import com.ralmefen.tablet.hc_wizard.update.skip.HcUpdateSkipPage;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Home Center's update, offered once the app has connected to a Home Center with a newer version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class UpdateWizardTest {
    /**
     * A new instance per test method, so home and failed start afresh in each test.
     */
    private final WizardRun run = new WizardRun();
    /**
     * Set by offer; failed and the assertions read the same stub.
     */
    private HcHome home;
    /**
     * Once true, failed stops calling failUpdate, so only one install is made to fail.
     */
    private boolean failed;

    @BeforeClass
    public static void cloud() throws Exception {
        // Sets the cloud base URL before the app reads it.
        WizardRun.pointCloud();
    }

    @After
    public void stop() {
        run.stop();
    }

    /** Connects to a configured Home Center offering 4.560 and accepts the update's terms on the offer. */
    private HcUpdateSkipPage offer() throws Exception {
        // A Home Center saved with admin/admin, so the app connects at launch and shows the offer.
        home = HcHome.load(null);
        run.stands(home).saved("admin", "admin").launch();
        HcUpdateSkipPage offer = run.screen(HcUpdateSkipPage.class);
        assertTrue(WizardRun.text(offer, R.id.hcVersion).contains("4.560"));
        ((CheckBox) offer.getView().findViewById(R.id.termsCheckbox)).setChecked(true);
        return offer;
    }

    /** The stand-in's install fails as soon as one is running. */
    private boolean failed() {
        try {
            // failUpdate throws IllegalStateException while no install runs, so a poll at that
            // point returns false and polling goes on.
            if (!failed) home.failUpdate();
            return failed = true;
        } catch (IllegalStateException notRunning) {
            return false;
        }
    }

    @Test
    public void updateWithTermsRunsToCompletion() throws Exception {
        HcUpdateSkipPage offer = offer();
        ((CheckBox) offer.getView().findViewById(R.id.termsCheckbox)).setChecked(false);
        click(offer, R.id.terms);
        TermsStep terms = run.screen(TermsStep.class);
        assertTrue(WizardRun.text(terms, R.id.content).contains("restarts during the update"));
        run.activity.onBackPressed();
        offer = run.screen(HcUpdateSkipPage.class);
        assertFalse(offer.getView().findViewById(R.id.updateButton).isEnabled());
        ((CheckBox) offer.getView().findViewById(R.id.termsCheckbox)).setChecked(true);
        click(offer, R.id.updateButton);

        HcUpdatingPage updating = run.screen(HcUpdatingPage.class);
        assertTrue(WizardRun.text(updating, R.id.hcVersion).contains("4.560"));
        click(run.screen(UpdateCompletedStep.class), R.id.nextButton);
        // When the wizard ends, the second fragment container's root is hidden; the test waits up
        // to 5 s for that.
        HomeStub.runUntil(() -> run.activity.findViewById(R.id.secondFragmentsContainerRoot).getVisibility() != View.VISIBLE, 5000);
        assertEquals("4.560", home.update().get("currentVersion").getAsString());
    }

    @Test
    public void failedUpdateIsRetried() throws Exception {
        click(offer(), R.id.updateButton);
        run.screen(HcUpdatingPage.class);
        // Polls for up to 5 s until one install has been made to fail, which leads to the error
        // screen.
        HomeStub.runUntil(this::failed, 5000);
        click(run.screen(UpdateErrorStep.class), R.id.nextButton);
        // Next on the error screen starts the update again, and the second install runs to
        // completion.
        run.screen(HcUpdatingPage.class);
        run.screen(UpdateCompletedStep.class);
        assertEquals("4.560", home.update().get("currentVersion").getAsString());
    }

    @Test
    public void interruptedUpdateResumesAtNextStart() throws Exception {
        click(offer(), R.id.updateButton);
        run.screen(HcUpdatingPage.class);
        // the app is closed while the Home Center installs, and started again
        run.controller.pause().stop().destroy();
        run.launch();
        run.screen(HcUpdatingPage.class);
        click(run.screen(UpdateCompletedStep.class), R.id.nextButton);
        assertEquals("4.560", home.update().get("currentVersion").getAsString());
    }
}
