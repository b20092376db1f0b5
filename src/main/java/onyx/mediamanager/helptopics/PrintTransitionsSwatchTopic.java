package onyx.mediamanager.helptopics;

/**
 * Printing the Transitions Swatch
 */
public class PrintTransitionsSwatchTopic extends AbstractTopic {
    /**
     * Creates a new <code>PrintTransitionsSwatchTopic</code> instance
     */
    public PrintTransitionsSwatchTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Uses the plural "print_swatches" key, unlike the other print swatch topics.
        return getString("print_swatches");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // Joins three numbered resource sections with "\n" between them and none at the end; the
        // newlines only show where the text is rendered as plain text, not as HTML.
        StringBuilder sb=new StringBuilder();
        sb.append(getString("print_transitions_swatch_topic1"));
        sb.append("\n");
        sb.append(getString("print_transitions_swatch_topic2"));
        sb.append("\n");
        sb.append(getString("print_transitions_swatch_topic3"));
        return sb.toString();
    }
}
