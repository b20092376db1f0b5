package onyx.framework.utils;

import java.awt.Color;
import java.util.Formatter;

/**
 * This class takes care of wrapping the text to be used between the tags.
 */
public abstract class HTMLWrapper {
    private static final String TAG_HTML_OPEN = "<HTML>";
    private static final String TAG_HTML_CLOSE = "</HTML>";
    private static final String TAG_FONT_OPEN = "<FONT COLOR=\"%s\">";
    private static final String TAG_FONT_CLOSE = "</FONT>";

    /**
     * Creates string to be used as the text of a swing component within
     * &lt;HTML&gt; and &lt;/HTML&gt;.
     * 
     * @param text
     *            text to be displayed in swing component
     * @return string to be used as the text of a swing component
     */
    public static String wrap(String text) {
        return wrap(text, false);
    }

    /**
     * Creates string to be used as the text of a swing component within
     * &lt;HTML&gt; and &lt;/HTML&gt; optionally escaping the strings &lt; and
     * &gt; so they are ignored and displayed. Note that the text must start
     * with &lt;HTML&gt; and end with &lt;/HTML&gt; in order for HTML rendering
     * to occur if escaping is on.
     * 
     * @param text
     *            text to be displayed in swing component
     * @param escapeHTMLTags
     *            if true will escape the strings &lt; and &gt;
     * @return string to be used as the text of a swing component
     */
    public static String wrap(String text, boolean escapeHTMLTags) {
        // Escaping runs before the tags are added, so only the given text is escaped.
        String str = String.valueOf(text);
        if (escapeHTMLTags) {
            // Only < and > are escaped; & is left as it is, so an existing entity in the text is
            // still interpreted.
            str = str.replaceAll("<", "&lt;");
            str = str.replaceAll(">", "&gt;");
        }

        return TAG_HTML_OPEN + str + TAG_HTML_CLOSE;
    }

    /**
     * Creates string to be used as the text of a swing component within
     * &lt;HTML&gt; and &lt;/HTML&gt; optionally escaping the strings &lt; and
     * &gt; so they are ignored and displayed. Additionally sets each letter to
     * the specified color.
     * 
     * @param text
     *            text to be displayed in swing component
     * @param color
     *            color of the text
     * @param escapeHTMLTags
     *            if true will escape the strings &lt; and &gt;
     * @return string to be used as the text of a swing component
     */
    public static String wrapColored(String text, String color, boolean escapeHTMLTags) {
        // The colour goes into the attribute unescaped, so a quote inside it ends the attribute.
        StringBuffer strBuffer = new StringBuffer();
        Formatter formatter = new Formatter(strBuffer);
        formatter.format(TAG_FONT_OPEN, color);
        formatter.close();
        // Only the text is escaped here, so the font tags are still rendered.
        String body = escapeHTMLTags ? String.valueOf(text).replaceAll("<", "&lt;").replaceAll(">", "&gt;") : text;
        return wrap(strBuffer.toString() + body + TAG_FONT_CLOSE, false);
    }

    /**
     * Creates string to be used as the text of a swing component within
     * &lt;HTML&gt; and &lt;/HTML&gt; Additionally sets each letter to the
     * specified color.
     * 
     * @param text
     *            text to be displayed in swing component
     * @param color
     *            color of the text
     * @return string to be used as the text of a swing component
     */
    public static String wrapColored(String text, String color) {
        return wrapColored(text, color, false);
    }

    /**
     * Creates string to be used as the text of a swing component within
     * &lt;HTML&gt; and &lt;/HTML&gt; optionally escaping the strings &lt; and
     * &gt; so they are ignored and displayed. Additionally sets each letter to
     * the specified color. If the color is not recognized using the regular
     * string name, then it sets up RGB.
     * 
     * @param text
     *            text to be displayed in swing component
     * @param color
     *            color of the text
     * @param escapeHTMLTags
     *            if true will escape the strings &lt; and &gt;
     * @return string to be used as the text of a swing component
     * @see Color
     */
    public static String wrapColored(String text, Color color, boolean escapeHTMLTags) {
        // Only exact matches of these constants get a name; a colour with the same RGB but a
        // different alpha falls through to hex.
        if (color.equals(Color.BLACK)) {
            return wrapColored(text, "black", escapeHTMLTags);
        } else if (color.equals(Color.BLUE)) {
            return wrapColored(text, "blue", escapeHTMLTags);
        } else if (color.equals(Color.GRAY)) {
            return wrapColored(text, "gray", escapeHTMLTags);
        } else if (color.equals(Color.GREEN)) {
            return wrapColored(text, "green", escapeHTMLTags);
        } else if (color.equals(Color.RED)) {
            return wrapColored(text, "red", escapeHTMLTags);
        } else if (color.equals(Color.WHITE)) {
            return wrapColored(text, "white", escapeHTMLTags);
        } else if (color.equals(Color.YELLOW)) {
            return wrapColored(text, "yellow", escapeHTMLTags);
        } else {
            // Each channel is two lowercase hex digits, so for example (255, 128, 0) becomes
            // "#ff8000"; alpha is dropped.
            String r = String.format("%02x", color.getRed());
            String g = String.format("%02x", color.getGreen());
            String b = String.format("%02x", color.getBlue());

            return wrapColored(text, "#" + r + g + b, escapeHTMLTags);
        }
    }

    /**
     * Creates string to be used as the text of a swing component within
     * &lt;HTML&gt; and &lt;/HTML&gt;. Additionally sets each letter to
     * the specified color. If the color is not recognized using the regular
     * string name, then it sets up RGB.
     * 
     * @param text
     *            text to be displayed in swing component
     * @param color
     *            color of the text
     * @return string to be used as the text of a swing component
     * @see Color
     */
    public static String wrapColored(String text, Color color) {
        return wrapColored(text, color, false);
    }
}
