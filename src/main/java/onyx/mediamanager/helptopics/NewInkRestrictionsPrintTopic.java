package onyx.mediamanager.helptopics;

/**
 * Print Panel New Ink Restrictions Help Topic
 */
public class NewInkRestrictionsPrintTopic extends AbstractTopic {
    /**
     * Creates a new <code>NewInkRestrictionsPrintTopic</code> instance
     */
    public NewInkRestrictionsPrintTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // The "_print" key keeps this topic apart from the read and values variants of the new ink
        // restriction topics.
        return getString("new_ink_restrictions_print");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("new_ink_restrictions_print_topic");
    }
}
