package onyx.mediamanager.helptopics;

/**
 * Printing the Ink Limits swatch
 */
public class PrintInkLimitsSwatchTopic extends AbstractTopic {
    /**
     * Creates a new <code>PrintInkLimitsSwatchTopic</code> instance
     */
    public PrintInkLimitsSwatchTopic() {
    }
        
    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Shares the "print_swatch" name; only the ink limits topic key tells this topic apart.
        return getString("print_swatch");
    }
        
    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body is read from the "print_ink_limits_swatch_topic" key.
        return getString("print_ink_limits_swatch_topic");
    }
    
}
