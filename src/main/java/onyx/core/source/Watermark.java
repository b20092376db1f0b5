/*
 * Holds a watermark's on/off flag and its text, with no setters to change them. Two instances are
 * equal when both flag and text match, a null text matching only another null text, and hashCode
 * uses the same two fields so equal watermarks hash alike.
 */
package onyx.core.source;

public class Watermark {
    
    private boolean enabled;
    private String text;
    
    private Watermark() {
        enabled = false;
        text = "";
    }
    
    public Watermark(String text) {
        this(true, text);
    }
    
    public Watermark(boolean enabled, String text) {
        this.enabled = enabled;
        this.text = text;
    }
    
    public String getText() {
        return text;
    }
    
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof Watermark) {
            Watermark other = (Watermark) obj;
            if ((other.enabled == this.enabled)
                    && (other.text == null ? this.text == null : other.text.equals(this.text))) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: enabled with text "a" gives 1 * 29 + 97 = 126.
        return (enabled ? 1 : 0) * 29 + (text != null ? text.hashCode() : 0);
    }
    
    
}
