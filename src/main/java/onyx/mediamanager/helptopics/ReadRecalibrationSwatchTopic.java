package onyx.mediamanager.helptopics;

/**
 * Reading the recalibration swatch
 */
public class ReadRecalibrationSwatchTopic extends AbstractTopic {
    /**
     * Creates a new <code>ReadRecalibrationSwatchTopic</code> instance
     */
    public ReadRecalibrationSwatchTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Reuses the "read_calibration_swatch" name, so this topic shows the same title as the
        // calibration reading topic.
        return getString("read_calibration_swatch");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // Holds a single key; the recalibration text comes from its own topic key.
        StringBuilder sb = new StringBuilder();
        sb.append(getString("read_recalibration_swatch_topic"));
        return sb.toString();
    }
}
