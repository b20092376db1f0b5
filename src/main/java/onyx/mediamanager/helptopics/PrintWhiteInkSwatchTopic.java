package onyx.mediamanager.helptopics;

/**
 * Printing the White Ink Swatch
 */
public class PrintWhiteInkSwatchTopic extends AbstractTopic {
    /**
     * Creates a new <code>PrintWhiteInkSwatchTopic</code> instance
     */
    public PrintWhiteInkSwatchTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by its own "print_white_ink_swatch" key rather than the shared "print_swatch"
        // name.
        return getString("print_white_ink_swatch");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("print_white_ink_swatch_topic");
    }
}
