package onyx.mediamanager.helptopics;

/**
 * Select a Grey Balance Profile
 */
public class SelectGreyBalanceProfileTopic extends AbstractTopic {
    /**
     * Creates a new <code>SelectGreyBalanceProfileTopic</code> instance
     */
    public SelectGreyBalanceProfileTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // The key puts "select" last, unlike the class name.
        return getString("grey_balance_profile_select");
    }
    
    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("grey_balance_profile_select_topic");
    }
}
