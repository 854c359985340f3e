/*
 * Binds the shared verification-code screen to the tablet layout. It supplies the ids for the code
 * input and the resend, change-email and submit controls, plus the background and the screen name
 * string. After this step the flow continues to ConfigurationStatusFragment.
 */
package com.ralmefen.tablet.hc_wizard.account.verification;

import com.ralmefen.hc_wizard.account.userform.VerificationCodeFragment;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.hc_wizard.setup.ConfigurationStatusFragment;

public class UserAccountVerificationPage extends VerificationCodeFragment {
    @Override
    public String getNextFragmentName() {
        return ConfigurationStatusFragment.class.getCanonicalName();
    }

    @Override
    protected String getScreenName() {
        return "User Account Verification Code";
    }

    @Override
    public int getLayoutId() {
        return R.layout.body_user_account_verification_code;
    }

    @Override
    protected int getCodeInputId() {
        return R.id.verificationCode;
    }

    @Override
    public int getResendId() {
        return R.id.resendEmail;
    }

    /**
     * The change-email action maps to the view with id correctData.
     */
    @Override
    public int getChangeEmailId() {
        return R.id.correctData;
    }

    @Override
    public int getSubmitId() {
        return R.id.nextButton;
    }

    /**
     * This returns a drawable resource, not a view id.
     */
    @Override
    protected int getBackgroundId() {
        return R.drawable.wizard_bg_1;
    }
}
