/*
 * Keeps a button enabled only while all of its form inputs are complete: text inputs (EditText or
 * RalmefenInputField) hold non-blank text and check boxes (any CompoundButton) are checked. The
 * state is set on bind and again after every change of an input. One helper serves any number of
 * forms; each bind ties one button to its own inputs.
 */
package com.ralmefen.commons.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

public class ButtonStateHelper {

    public void bind(final View target, final View... inputs) {
        final Runnable update = () -> target.setEnabled(allComplete(inputs));
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                update.run();
            }
        };
        for (View input : inputs) {
            if (input instanceof CompoundButton) {
                ((CompoundButton) input).setOnCheckedChangeListener((button, checked) -> update.run());
            } else if (input instanceof RalmefenInputField) {
                ((RalmefenInputField) input).addTextChangedListener(watcher);
            } else if (input instanceof EditText) {
                ((EditText) input).addTextChangedListener(watcher);
            }
        }
        update.run();
    }

    public void attach(View target, View... inputs) {
        bind(target, inputs);
    }

    private static boolean allComplete(View[] inputs) {
        for (View input : inputs) {
            if (input instanceof CompoundButton) {
                if (!((CompoundButton) input).isChecked()) {
                    return false;
                }
            } else if (input instanceof RalmefenInputField) {
                if (((RalmefenInputField) input).getText().trim().isEmpty()) {
                    return false;
                }
            } else if (input instanceof EditText) {
                if (((EditText) input).getText().toString().trim().isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }
}
