package onyx.mediamanager.helptopics;

/**
 * Selecting the CMYK Grey Balance Table
 *
 */
public class SelectGreyBalanceTableTopic extends AbstractTopic {
    /**
     * Creates a new <code>SelectGreyBalanceTableTopic</code> instance
     */
    public SelectGreyBalanceTableTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // The key puts "select" last, unlike the class name.
        return getString("grey_balance_table_select");
    }
        
    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("grey_balance_table_select_topic");
    }
}
