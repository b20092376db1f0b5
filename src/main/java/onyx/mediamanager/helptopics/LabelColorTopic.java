package onyx.mediamanager.helptopics;

/**
 * Selects the label color
 */
public class LabelColorTopic extends AbstractTopic {
    /**
     * Creates a new <code>LabelColorTopic</code> instance
     */
    public LabelColorTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "label_color" key through the inherited getString lookup.
        return getString("label_color");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("label_color_topic");
    }
}
