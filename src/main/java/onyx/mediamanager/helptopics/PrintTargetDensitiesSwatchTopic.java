package onyx.mediamanager.helptopics;

/**
 * Printing the Target Densities swatch
 */
public class PrintTargetDensitiesSwatchTopic extends AbstractTopic {
    /**
     * Creates a new <code>PrintTargetDensitiesSwatchTopic</code> instance
     */
    public PrintTargetDensitiesSwatchTopic() {
    }
        
    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Shares the "print_swatch" name; only the target densities topic key tells this topic
        // apart.
        return getString("print_swatch");
    }
        
    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body is read from the "print_target_densities_swatch_topic" key.
        return getString("print_target_densities_swatch_topic");
    }
    
}
