package onyx.framework.controls.tabbedpane;

/**
 * Receives add and close requests; the pane never removes tabs itself.
 */
public interface OpenCloseTabbedPane$ButtonPressedListener {
    /** Generic "add" button was pressed */
    void addPressed();
    /** "Close" button was pressed at the specified index. */
    void closePressed(int index);
}
