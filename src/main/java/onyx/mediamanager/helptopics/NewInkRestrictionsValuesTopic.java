/*
 * Provides the name and body text of a help topic on ink-restriction values, using strings looked
 * up by key through the getString method inherited from AbstractTopic. getName returns one string,
 * while getTopic joins thirteen looked-up strings in a fixed order into one body.
 */
package onyx.mediamanager.helptopics;

/**
 * The values portion of the new ink restrictions topic
 */
public class NewInkRestrictionsValuesTopic extends AbstractTopic {
    /**
     * Creates a new <code>NewInkRestrictionsValuesTopic</code> instance
     */
    public NewInkRestrictionsValuesTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        return getString("new_ink_restrictions_values");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // Each looked-up section is followed by a "<p>" tag except the last, so thirteen sections
        // get twelve separators, and the page order matches the append order below.
        StringBuilder s = new StringBuilder();
        s.append(getString("new_ink_restrictions_values_topic"));
        s.append("<p>");
        s.append(getString("new_ink_restrictions_gamut"));
        s.append("<p>");
        s.append(getString("new_ink_restrictions_max"));
        s.append("<p>");
        s.append(getString("new_ink_restrictions_ink_volume"));
        s.append("<p>");
        s.append(getString("new_ink_restrictions_reset"));
        s.append("<p>");
        s.append(getString("new_ink_restrictions_advanced"));
        s.append("<p>");
        s.append(getString("new_ink_restrictions_start"));
        s.append("<p>");
        s.append(getString("new_ink_restrictions_dark"));
        s.append("<p>");
        s.append(getString("new_ink_restrictions_dark_light"));
        s.append("<p>");
        s.append(getString("new_ink_restrictions_light"));
        s.append("<p>");
        s.append(getString("new_ink_restrictions_end"));
        s.append("<p>");
        s.append(getString("new_ink_restrictions_transition"));
        s.append("<p>");
        // The note closes the body with no trailing "<p>", so the returned text ends with the
        // note's own text.
        s.append(getString("new_ink_restrictions_note"));
        return s.toString();
    }
}
