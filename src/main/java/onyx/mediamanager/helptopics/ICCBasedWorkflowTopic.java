package onyx.mediamanager.helptopics;

/**
 * The ICC based workflow topic
 */
public class ICCBasedWorkflowTopic extends AbstractTopic {
    /**
     * Creates a new <code>ICCBasedWorkflowTopic</code> instance
     */
    public ICCBasedWorkflowTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "icc_workflow" key, which must exist in the string resources used by
        // getString.
        return getString("icc_workflow");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic text pairs with the name key above, with a "_topic" suffix added.
        return getString("icc_workflow_topic");
    }
}
