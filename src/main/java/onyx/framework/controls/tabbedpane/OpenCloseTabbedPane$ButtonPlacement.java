package onyx.framework.controls.tabbedpane;

/**
 * Which side of the tab area the extra buttons sit on.
 */
public enum OpenCloseTabbedPane$ButtonPlacement {
    LEFT,
    RIGHT
}
