package onyx.cutserver;

/**
 * An enumeration of the states in the cutting workflow
 * 
 */
enum WorkflowStage {
    /**
     * The dialog starts here and moves to CUTTING on continue.
     */
    LOAD_MEDIA,
    CUTTING;
}
