package onyx.mediamanager.helptopics;

/**
 * Selects the CMM for a printing mode
 */
public class SelectCMMTopic extends AbstractTopic {
    /**
     * Creates a new <code>SelectCMMTopic</code> instance
     */
    public SelectCMMTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "cmm_selection" key through the inherited getString lookup.
        return getString("cmm_selection");
    }
    
    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("cmm_selection_topic");
    }
}
