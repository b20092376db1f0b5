package onyx.mediamanager.helptopics;

/**
 * Internal Calibration
 */
public class InternalCalibrationTopic extends AbstractTopic {
    /**
     * Creates a new <code>InternalCalibrationTopic</code> instance
     */
    public InternalCalibrationTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "internal_calibration" key through the inherited getString lookup.
        return getString("internal_calibration");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("internal_calibration_topic");
    }
}
