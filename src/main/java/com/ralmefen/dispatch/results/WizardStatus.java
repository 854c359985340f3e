/*
 * The state of the controller's configuration wizard, read by Gson: each step ("localUser",
 * "localization", "update", "hcname", "alarm", "devices") with its status, the next step still to
 * do, whether every step is done (completed) and whether every step but "devices" is (configured).
 * setStepStatus records a step the app finished and works out the rest again.
 */
package com.ralmefen.dispatch.results;

import java.util.LinkedHashMap;
import java.util.Map;

public class WizardStatus {

    public enum StepStatus {
        TODO, DONE
    }

    public static class Step {
        private StepStatus status;
        private boolean updated;

        public StepStatus getStatus() {
            return status;
        }

        public boolean isUpdated() {
            return updated;
        }
    }

    /**
     * The steps in the order the wizard takes them.
     */
    private static final String[] ORDER = {"localUser", "localization", "update", "hcname", "alarm", "devices"};

    private boolean completed;
    private boolean configured;
    private String nextStep;
    private Map<String, Step> steps = new LinkedHashMap<>();

    public boolean isCompleted() {
        return completed;
    }

    public boolean isConfigured() {
        return configured;
    }

    public String getNextStep() {
        return nextStep;
    }

    public Step getStep(String name) {
        return steps == null ? null : steps.get(name);
    }

    public void setStepStatus(String name, StepStatus status) {
        if (steps == null) steps = new LinkedHashMap<>();
        Step step = steps.get(name);
        if (step == null) {
            step = new Step();
            steps.put(name, step);
        }
        step.status = status;

        nextStep = null;
        configured = true;
        for (String stepName : ORDER) {
            Step known = steps.get(stepName);
            boolean done = known == null || known.status == StepStatus.DONE;
            if (!done && nextStep == null) nextStep = stepName;
            if (!done && !"devices".equals(stepName)) configured = false;
        }
        completed = nextStep == null;
    }
}
