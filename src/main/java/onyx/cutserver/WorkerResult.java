package onyx.cutserver;

/**
 * The result of the Cut Worker Message.
 *
 */
enum WorkerResult {
    /**
     * Initial value until the worker sets an outcome.
     */
    WORKING,
    COMPLETED,
    FAILED, 
    CANCELLED;
}
