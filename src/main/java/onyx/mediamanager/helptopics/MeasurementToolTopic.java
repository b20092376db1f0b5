package onyx.mediamanager.helptopics;

/**
 * The measurement tool.
 */
public class MeasurementToolTopic  extends AbstractTopic {
    /**
     * Creates a new <code>MeasurementToolTopic</code> instance
     */
    public MeasurementToolTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "measurement_tool" key through the inherited getString lookup.
        return getString("measurement_tool");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("measurement_tool_topic");
    }
}
