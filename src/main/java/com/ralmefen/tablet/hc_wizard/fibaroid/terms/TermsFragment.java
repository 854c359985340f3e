/*
 * Shows the terms text in a WebView with a transparent background. initPresenter gives the
 * presenter a new TermsRequest and the sub-flow. The presenter then calls showTerms with the
 * content, which is wrapped between two HTML asset files. The subtitle is hidden, the header hides
 * while the keyboard is open, and a back control is requested.
 */
package com.ralmefen.tablet.hc_wizard.fibaroid.terms;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.AssetReader;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.BaseWizardFragment;
import com.ralmefen.hc_wizard.fibaroid.terms.TermsContract;
import com.ralmefen.hc_wizard.fibaroid.terms.TermsPresenterModule;
import com.ralmefen.hc_wizard.fibaroid.terms.TermsRequest;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.tablet.R;

import java.io.IOException;
import java.io.InputStream;

public class TermsFragment extends BaseWizardFragment implements TermsContract.TermsView {

    private WebView termsView;

    @Override
    protected void initPresenter(SubFlow subFlow) {
        presenter = ServiceLocator.getInstance().get(TermsPresenterModule.class);
        // A fresh request object is created each time the presenter is set up.
        getPresenter().setModel(new TermsRequest());
        getPresenter().setFlow(subFlow);
    }

    private TermsContract.TermsPresenter getPresenter() {
        return (TermsContract.TermsPresenter) presenter;
    }

    @Override
    protected void inflateBody(LayoutInflater inflater, ViewGroup viewGroup) {
        inflater.inflate(R.layout.body_terms_fid, viewGroup);
        termsView = (WebView) rootView.findViewById(R.id.content);
        // A color value of 0 is fully transparent, so the wizard background shows through the
        // page.
        termsView.setBackgroundColor(0);
        // The subtitle is hidden here, which is why showSubtitle has nothing to set.
        subtitleView.setVisibility(View.GONE);
    }

    @Override
    public void showTitle() {
        titleView.setText(R.string.tos_pp_acceptance_title);
    }

    @Override
    public void onKeyboardShown(int h) {
        super.onKeyboardShown(h);
        // The header returns in onKeyboardClosed.
        setHeaderVisible(false);
    }

    @Override
    public void onKeyboardClosed() {
        super.onKeyboardClosed();
        setHeaderVisible(true);
    }

    @Override
    public void showApiError() {
        BaseApplication.getInstance().showFormattedToast(R.string.api_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showTerms(String content) {
        try {
            InputStream inHeaders = getActivity().getAssets().open("RalmefenIdTermsHtmlHeaders.txt");
            InputStream inEnding = getActivity().getAssets().open("RalmefenIdTermsHtmlEnding.txt");

            String headers = AssetReader.read(inHeaders);
            String ending = AssetReader.read(inEnding);

            // The presenter's content sits between the header and ending assets, so it must be an
            // HTML fragment that fits between them.
            String fullString = headers + content + ending;

            // The asset-folder base URL lets relative references in the page load from bundled
            // assets.
            termsView.loadDataWithBaseURL("file:///android_asset/", fullString, "text/html", "UTF-8", null);

        } catch (IOException e) {
            // Any asset read failure is only logged, and the WebView keeps its previous content.
            BaseApplication.logException(e);
        }

    }

    @Override
    public void showSubtitle() {
    }

    @Override
    public boolean isBackAllowed() {
        return true;
    }

    @Override
    protected void onStartUp() {

    }

    @Override
    protected String getScreenName() {
        return "DataAndPrivacyLearnMoreFragment";
    }
}
