/*
 * Checks that ButtonStateHelper.bind keeps a button enabled only while each bound text field has
 * non-blank text and each check box is checked, and that it re-checks on every change to either
 * input.
 */
package com.ralmefen.commons.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ButtonStateHelperTest {

    @Test
    public void buttonIsEnabledOnlyWhileAllInputsAreFilledAndChecked() {
        Context context = RuntimeEnvironment.getApplication();
        RalmefenInputField email = new RalmefenInputField(context);
        CheckBox terms = new CheckBox(context);
        Button next = new Button(context);

        new ButtonStateHelper().bind(next, email, terms);
        // bind sets the state at once: with both inputs empty, the button starts disabled.
        assertFalse(next.isEnabled());

        email.setText("user@example.com");
        // Text alone is not enough while the box is unchecked.
        assertFalse(next.isEnabled());
        terms.setChecked(true);
        assertTrue(next.isEnabled());

        // Spaces count as empty, so the button turns off again.
        email.setText("  ");
        assertFalse(next.isEnabled());
    }
}
