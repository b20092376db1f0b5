package onyx.mediamanager.helptopics;

/**
 * Reading the G7 calibration swatch
 */
public class ReadG7CalibrationSwatchTopic extends AbstractTopic {
    /**
     * Creates a new <code>ReadG7CalibrationSwatchTopic</code> instance
     */
    public ReadG7CalibrationSwatchTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Shares the generic "read_swatch" name with the other read swatch topics.
        return getString("read_swatch");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // Holds a single key; the result equals the lookup of "read_g7_calibration_swatch_topic".
        StringBuilder sb = new StringBuilder();
        sb.append(getString("read_g7_calibration_swatch_topic"));
        return sb.toString();
    }
}
