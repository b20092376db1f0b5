package onyx.mediamanager.helptopics;

/**
 * Reading the calibration swatch
 */
public class ReadCalibrationSwatchTopic extends AbstractTopic {
    /**
     * Creates a new <code>ReadCalibrationSwatchTopic</code> instance
     */
    public ReadCalibrationSwatchTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Shares the "read_calibration_swatch" name with the recalibration topic; only the topic
        // keys differ.
        return getString("read_calibration_swatch");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // Holds a single key, so the builder yields the same text as returning the lookup
        // directly.
        StringBuilder sb = new StringBuilder();
        sb.append(getString("read_calibration_swatch_topic"));
        return sb.toString();
    }
}
