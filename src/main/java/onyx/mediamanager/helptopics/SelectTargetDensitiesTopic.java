package onyx.mediamanager.helptopics;

/**
 * Selecting the target densities
 */
public class SelectTargetDensitiesTopic extends AbstractTopic {
    /**
     * Creates a new <code>SelectTargetDensitiesTopic</code> instance
     */
    public SelectTargetDensitiesTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "target_densities_selection" key through the inherited getString
        // lookup.
        return getString("target_densities_selection");
    }
        
    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("target_densities_selection_topic");
    }
}
