package onyx.core.marks;

import java.awt.Color;

/**
 * Base of the source mark factories drawn in one colour: holds the colour, and clones and
 * compares by it.
 */
public abstract class AbstractSourceMarkFactory implements ISourceMarkFactory {
    protected Color markColor = Color.BLACK;

    @Override
    public void setMarkColor(Color c) {
        this.markColor = c;
    }

    @Override
    public AbstractSourceMarkFactory clone() {
        try {
            return (AbstractSourceMarkFactory) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return markColor.equals(((AbstractSourceMarkFactory) o).markColor);
    }

    @Override
    public int hashCode() {
        return markColor.hashCode();
    }
}
