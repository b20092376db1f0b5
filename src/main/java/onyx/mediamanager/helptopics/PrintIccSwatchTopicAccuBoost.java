package onyx.mediamanager.helptopics;

/**
 * Printing the ICC at the measurement wizard
 */
public class PrintIccSwatchTopicAccuBoost extends AbstractTopic {
    /**
     * Creates a new <code>PrintIccSwatchTopicAccuBoost</code> instance
     */
    public PrintIccSwatchTopicAccuBoost() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Same name as the plain ICC swatch topic; only the "_accuboost" topic key differs.
        return getString("print_swatch");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // Reads the "_accuboost" key in place of "print_icc_swatch_topic".
        return getString("print_icc_swatch_topic_accuboost");
    }

}
