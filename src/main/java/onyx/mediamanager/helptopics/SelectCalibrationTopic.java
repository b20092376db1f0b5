package onyx.mediamanager.helptopics;

/**
 * Selecting a calibration from the Calibration Browser
 */
public class SelectCalibrationTopic extends AbstractTopic {
    /**
     * Creates a new <code>SelectCalibrationTopic</code> instance
     */
    public SelectCalibrationTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "calibration_selection" key through the inherited getString lookup.
        return getString("calibration_selection");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("calibration_selection_topic");
    }
}
