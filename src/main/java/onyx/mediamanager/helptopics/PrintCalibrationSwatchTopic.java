package onyx.mediamanager.helptopics;

/**
 * Printing the calibration swatch
 */
public class PrintCalibrationSwatchTopic extends AbstractTopic {
    /**
     * Creates a new <code>PrintCalibrationSwatchTopic</code> instance
     */
    public PrintCalibrationSwatchTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Shares the "print_swatch" name with the other print swatch topics; only the topic key
        // tells them apart.
        return getString("print_swatch");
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
        sb.append(getString("print_calibration_swatch_topic"));
        return sb.toString();
    }
}
