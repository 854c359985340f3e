/*
 * Shows the wizard's terms of service screen. A TermsOfServicePresenter from ServiceLocator is
 * given a new TermsOfServiceModel and started with the flow callback. It then delivers the terms
 * HTML through showPolicyHtml or signals failure through onPolicyError. The received HTML is
 * framed by the same header and ending assets as the privacy policy and rendered in a transparent
 * WebView, with the subtitle hidden.
 */
package com.ralmefen.tablet.hc_wizard.legal.terms;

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
import com.ralmefen.hc_wizard.mvp.terms.TermsOfServiceContract;
import com.ralmefen.hc_wizard.mvp.terms.TermsOfServiceModel;
import com.ralmefen.hc_wizard.mvp.terms.TermsOfServicePresenter;
import com.ralmefen.tablet.R;

import java.io.IOException;
import java.io.InputStream;

public class TermsOfServiceFragment extends BaseWizardFragment implements TermsOfServiceContract.View {

    private WebView termsWebView;

    @Override
    protected void initPresenter(SubFlow flowCallback) {
        presenter = ServiceLocator.getInstance().get(TermsOfServicePresenter.class);
        // setModel precedes start, so the presenter never starts without a model.
        presenter().setModel(new TermsOfServiceModel());
        presenter().setFlow(flowCallback);
    }

    private TermsOfServicePresenter presenter() {
        // This cast is valid only after initPresenter has stored a TermsOfServicePresenter in the
        // inherited field.
        return (TermsOfServicePresenter) presenter;
    }

    @Override
    protected void inflateBody(LayoutInflater inflater, ViewGroup contentView) {
        inflater.inflate(R.layout.body_terms_fid, contentView);
        // termsWebView is set only here, so any showPolicyHtml call before inflateBody would hit a
        // null field.
        termsWebView = rootView.findViewById(R.id.content);
        // transparent background
        termsWebView.setBackgroundColor(0x00000000);
        subtitleView.setVisibility(View.GONE);
    }

    @Override
    protected void onStartUp() {

    }

    @Override
    protected String getScreenName() {
        return "Wizard - Terms and privacy";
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
        titleView.setText(R.string.terms_of_service_title);
    }

    @Override
    public void onKeyboardShown(int softHeight) {
        super.onKeyboardShown(softHeight);
        // The bottom area stays hidden while the keyboard is open and comes back in
        // onKeyboardClosed.
        setFooterVisible(false);
    }

    @Override
    public void onKeyboardClosed() {
        super.onKeyboardClosed();
        setFooterVisible(true);
    }

    @Override
    public void onPolicyError() {
        BaseApplication.getInstance().makeToast("Terms error", Toast.LENGTH_LONG).show();
    }

    @Override
    public void showPolicyHtml(String policyHtml) {
        try {
            InputStream htmlTagsStream = getActivity().getAssets().open("RalmefenIdTermsHtmlHeaders.txt");
            InputStream htmlEndingStream = getActivity().getAssets().open("RalmefenIdTermsHtmlEnding.txt");
            String htmlTags = AssetReader.read(htmlTagsStream);
            String htmlEnding = AssetReader.read(htmlEndingStream);
            // The header asset, the received terms body and the ending asset are joined in that
            // order into one HTML page.
            policyHtml = htmlTags + policyHtml + htmlEnding;

            // With the asset folder as base URL, relative paths in the page load from the app's
            // assets.
            termsWebView.loadDataWithBaseURL("file:///android_asset/", policyHtml, "text/html", "UTF-8", null);
        } catch (IOException e) {
            // A failure to open or read either asset is only logged, and nothing new is loaded
            // into the WebView.
            BaseApplication.logException(e);
        }
    }
}
