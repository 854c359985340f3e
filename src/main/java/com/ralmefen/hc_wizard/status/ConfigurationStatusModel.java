/*
 * The configuration wizard's steps in their order, with the label each has on the status screen,
 * and which of them the Home Center's wizard status reports done.
 */
package com.ralmefen.hc_wizard.status;

import com.ralmefen.backend.R;
import com.ralmefen.dispatch.results.WizardStatus;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationStatusModel {

    static final String[] STEPS = {"localUser", "localization", "update", "hcname", "alarm"};
    static final int[] LABELS = {R.string.wizard_step_local_user, R.string.wizard_step_location,
            R.string.wizard_step_update, R.string.wizard_step_name, R.string.wizard_step_alarm};

    public static class Step {
        private final int label;
        private final boolean done;

        Step(int label, boolean done) {
            this.label = label;
            this.done = done;
        }

        public int getLabel() {
            return label;
        }

        public boolean isDone() {
            return done;
        }
    }

    public List<Step> getSteps(WizardStatus status) {
        List<Step> steps = new ArrayList<>();
        for (int i = 0; i < STEPS.length; i++) {
            boolean done = status == null || status.isCompleted()
                    || (status.getStep(STEPS[i]) != null && status.getStep(STEPS[i]).getStatus() == WizardStatus.StepStatus.DONE);
            steps.add(new Step(LABELS[i], done));
        }
        return steps;
    }
}
