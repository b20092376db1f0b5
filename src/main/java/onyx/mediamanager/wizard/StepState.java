/*
 * Step states, saved and loaded by name in the step status nodes.
 */
package onyx.mediamanager.wizard;

public enum StepState {
    INCOMPLETE,
    COMPLETED,
    COMPLETED_HOME,
    INVALID,
    FAILED
}
