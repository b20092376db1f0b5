package onyx.mediamanager.helptopics;

/**
 * Returns the ink configuration topic
 */
public class InkConfigTopic extends AbstractTopic {
    /**
     * Creates a new <code>InkConfigTopic</code> instance
     */
    public InkConfigTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    public String getName() {
        // Looked up by the "ink_config" key, which pairs with the "_topic" key below.
        return getString("ink_config");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    public String getTopic() {
        // The topic body comes from the "ink_config_topic" key.
        return getString("ink_config_topic");
    }
}
