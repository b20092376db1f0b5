package onyx.mediamanager.helptopics;

/**
 * Printing an image test
 */
public class PrintImageTopic  extends AbstractTopic {
    /**
     * Creates a new <code>PrintImageTopic</code> instance
     */
    public PrintImageTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "print_image" key; the topic below reads "print_test_topic", not a key
        // built from the name.
        return getString("print_image");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The key does not follow the name key, so renaming one does not rename the other.
        return getString("print_test_topic");
    }
}
