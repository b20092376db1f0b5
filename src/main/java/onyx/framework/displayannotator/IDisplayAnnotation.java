package onyx.framework.displayannotator;

import java.awt.Graphics2D;

/**
 * Something painted by a {@link DisplayAnnotator} over its image.
 */
public interface IDisplayAnnotation {

	public void paint(Graphics2D g);
}
