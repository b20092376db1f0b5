package onyx.mediamanager.helptopics;

/**
 * Loads an image
 */
public class LoadImageTopic extends AbstractTopic {
    /**
     * Creates a new <code>LoadImageTopic</code> instance
     */
    public LoadImageTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "load_image" key through the inherited getString lookup.
        return getString("load_image");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("load_image_topic");
    }
}
