/*
 * Shows the wizard's privacy policy screen. The presenter comes from ServiceLocator, gets a new
 * PrivacyPolicyModel and is started with the flow callback. It then either hands policy HTML back
 * through showPolicyHtml or reports failure through onPolicyError. The fragment inflates a layout
 * holding a WebView, keeps the subtitle hidden, and wraps the received HTML between a header and
 * an ending read from app assets before loading it.
 */
package com.ralmefen.tablet.hc_wizard.legal.privacy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.AssetReader;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.hc_wizard.BaseWizardFragment;
import com.ralmefen.hc_wizard.mvp.privacy.PrivacyPolicyContract;
import com.ralmefen.hc_wizard.mvp.privacy.PrivacyPolicyModel;
import com.ralmefen.hc_wizard.mvp.privacy.PrivacyPolicyPresenter;
import com.ralmefen.tablet.R;

import java.io.IOException;
import java.io.InputStream;

public class PrivacyPolicyFragment extends BaseWizardFragment implements PrivacyPolicyContract.View {

    private WebView policyWebView;

    @Override
    protected void initPresenter(SubFlow flowCallback) {
        presenter = ServiceLocator.getInstance().get(PrivacyPolicyPresenter.class);
        // The model is set before start, so the presenter already has its model when it is
        // started.
        presenter().setModel(new PrivacyPolicyModel());
        presenter().setFlow(flowCallback);
    }

    private PrivacyPolicyPresenter presenter() {
        // This cast only succeeds once initPresenter has stored a PrivacyPolicyPresenter in the
        // inherited presenter field.
        return (PrivacyPolicyPresenter) presenter;
    }

    @Override
    protected void inflateBody(LayoutInflater inflater, ViewGroup contentView) {
        inflater.inflate(R.layout.body_terms_fid, contentView);
        // policyWebView is assigned only here, so showPolicyHtml depends on inflateBody having run,
        // or it throws NullPointerException.
        policyWebView = rootView.findViewById(R.id.content);
        // transparent background
        policyWebView.setBackgroundColor(0x00000000);
        subtitleView.setVisibility(View.GONE);
    }

    @Override
    protected void onStartUp() {

    }

    @Override
    protected String getScreenName() {
        return "RalmefenID privacy policy";
    }

    @Override
    public boolean isBackAllowed() {
        return true;
    }

    @Override
    public void showSubtitle() {
    }

    @Override
    public void showTitle() {
        titleView.setText(R.string.privacy_policy_title);
    }

    @Override
    public void onKeyboardShown(int softHeight) {
        super.onKeyboardShown(softHeight);
        // The bottom area is hidden while the soft keyboard is up and restored in
        // onKeyboardClosed, so these two overrides must stay paired.
        setFooterVisible(false);
    }

    @Override
    public void onKeyboardClosed() {
        super.onKeyboardClosed();
        setFooterVisible(true);
    }

    @Override
    public void onPolicyError() {
        BaseApplication.getInstance().makeToast("Policy error", Toast.LENGTH_LONG).show();
    }

    @Override
    public void showPolicyHtml(String policyHtml) {
        try {
            InputStream htmlTagsStream = getActivity().getAssets().open("RalmefenIdTermsHtmlHeaders.txt");
            InputStream htmlEndingStream = getActivity().getAssets().open("RalmefenIdTermsHtmlEnding.txt");
            String htmlTags = AssetReader.read(htmlTagsStream);
            String htmlEnding = AssetReader.read(htmlEndingStream);
            // The received body goes between the asset header and ending, e.g. header + "<p>x</p>"
            // + ending, which gives one complete HTML document.
            policyHtml = htmlTags + policyHtml + htmlEnding;

            // With the base URL set to the asset folder, relative references inside the HTML
            // resolve to files in the app's assets.
            policyWebView.loadDataWithBaseURL("file:///android_asset/", policyHtml, "text/html", "UTF-8", null);
        } catch (IOException ex) {
            // If either asset cannot be opened or read, the error is only logged and the WebView
            // keeps whatever it showed before.
            BaseApplication.logException(ex);
        }
    }
}
