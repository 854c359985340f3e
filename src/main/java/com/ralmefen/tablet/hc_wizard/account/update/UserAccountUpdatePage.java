/*
 * Tablet form for updating the account email and password that reacts to the soft keyboard. When
 * the keyboard appears, loading is switched off and all three fields get the smaller bottom
 * padding. When it hides, loading is switched back on and the padding grows to the max dimension.
 * The remaining getters point the shared base fragment at this layout's views.
 */
package com.ralmefen.tablet.hc_wizard.account.update;

import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.hc_wizard.account.userform.LocalUserFragment;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.hc_wizard.setup.ConfigurationStatusFragment;

public class UserAccountUpdatePage extends LocalUserFragment {


    /**
     * The super call runs first, and then the padding comes from the min dimension resource.
     */
    @Override
    public void onKeyboardShown(int height) {
        super.onKeyboardShown(height);
        setLoading(false);
        setFieldsBottomPadding(getResources().getDimensionPixelSize(R.dimen.ralmefen_input_field_padding_bottom_min));
    }

    /**
     * All three fields get the same bottom padding, and their left, top and right padding is set
     * to 0, which replaces any padding from the layout.
     */
    private void setFieldsBottomPadding(int padding) {
        confirmPasswordField.setPadding(0, 0, 0, padding);
        passwordField.setPadding(0, 0, 0, padding);
        emailField.setPadding(0, 0, 0, padding);
    }

    /**
     * Mirrors onKeyboardShown, using the max dimension resource and setLoading(true).
     */
    @Override
    public void onKeyboardClosed() {
        super.onKeyboardClosed();
        setLoading(true);
        setFieldsBottomPadding(getResources().getDimensionPixelSize(R.dimen.ralmefen_input_field_padding_bottom_max));
    }

    @Override
    public String getNextFragmentName() {
        return ConfigurationStatusFragment.class.getCanonicalName();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.body_user_account_update;
    }

    @Override
    protected int getEmailFieldId() {
        return R.id.email;
    }

    @Override
    protected int getPasswordFieldId() {
        return R.id.password;
    }

    @Override
    protected int getConfirmFieldId() {
        return R.id.confirm_password;
    }

    @Override
    protected int getHintViewId() {
        return R.id.hint;
    }

    @Override
    protected int getButtonId() {
        return R.id.next;
    }
}
