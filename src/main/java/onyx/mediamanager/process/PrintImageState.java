/*
 * Outcome that a print, preview or processing step reports to listeners.
 */
package onyx.mediamanager.process;

public enum PrintImageState {

    SUCCESS,
    CANCEL,
    FAIL
}
