/*
 * Pairs a step with a required flag; equality and hash depend only on the step's identity, so
 * BasicStep.addDependency's remove-then-add replaces an earlier entry for the same step.
 */
package onyx.mediamanager.wizard;

public class StepDependency {

    private IStep step;
    private boolean required;

    public StepDependency(IStep step, boolean required) {
        this.step = step;
        this.required = required;
    }

    public IStep getStep() {
        return step;
    }

    public boolean isRequired() {
        return required;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == this) return true;

        if (obj instanceof StepDependency) {
            if(step == ((StepDependency) obj).step) return true;
            else return false;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return step.hashCode();
    }

    @Override
    public String toString() {
        // Renders as the step ID followed by the flag, such as "x (true)".
        if(step != null) return step.getID() + " (" + String.valueOf(required) + ")";
        return super.toString();
    }
}
