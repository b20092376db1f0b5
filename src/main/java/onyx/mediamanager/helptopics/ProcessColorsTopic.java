package onyx.mediamanager.helptopics;

/**
 * Changing the process colors for a printing mode
 */
public class ProcessColorsTopic extends AbstractTopic {
    /**
     * Creates a new <code>ProcessColorsTopic</code> instance
     */
    public ProcessColorsTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "process_colors" key through the inherited getString lookup.
        return getString("process_colors");
    }
    
    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("process_colors_topic");
    }
}
