package onyx.mediamanager.helptopics;

/**
 * Importing G7 curves.
 */
public class ImportG7CurvesTopic extends AbstractTopic {
    /**
     * Creates a new <code>ImportG7CurvesTopic</code> instance
     */
    public ImportG7CurvesTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "import_g7_curves" key through the inherited getString lookup.
        return getString("import_g7_curves");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // Holds a single key, so the builder yields the same text as returning the lookup
        // directly; further sections can be appended here.
        StringBuilder sb = new StringBuilder();
        sb.append(getString("import_g7_curves_topic"));
        return sb.toString();
    }
}
