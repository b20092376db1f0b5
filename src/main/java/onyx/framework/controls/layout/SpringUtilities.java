package onyx.framework.controls.layout;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Helpers for containers laid out by a {@link SpringLayout}.
 */
public class SpringUtilities {

	private SpringUtilities() {
	}

	/**
	 * Lays the first rows * cols children of the container out in a grid, row by row: each column
	 * as wide as its widest cell and each row as high as its highest cell. The container's size
	 * follows the grid.
	 *
	 * @param parent a container whose layout is a SpringLayout
	 * @param rows count of rows
	 * @param cols count of columns
	 * @param initialX x of the first column
	 * @param initialY y of the first row
	 * @param xPad gap between columns
	 * @param yPad gap between rows
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad,
			int yPad) {
		if (!(parent.getLayout() instanceof SpringLayout)) {
			throw new IllegalArgumentException("makeCompactGrid needs a container with a SpringLayout");
		}
		SpringLayout layout = (SpringLayout) parent.getLayout();

		// Columns: each as wide as its widest cell, placed one after the other.
		Spring x = Spring.constant(initialX);
		for (int c = 0; c < cols; c++) {
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; r++) {
				width = Spring.max(width, constraintsAt(layout, parent, r, c, cols).getWidth());
			}
			for (int r = 0; r < rows; r++) {
				SpringLayout.Constraints cons = constraintsAt(layout, parent, r, c, cols);
				cons.setX(x);
				cons.setWidth(width);
			}
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}

		// Rows: each as high as its highest cell, placed one under the other.
		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; r++) {
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++) {
				height = Spring.max(height, constraintsAt(layout, parent, r, c, cols).getHeight());
			}
			for (int c = 0; c < cols; c++) {
				SpringLayout.Constraints cons = constraintsAt(layout, parent, r, c, cols);
				cons.setY(y);
				cons.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}

		// The container ends one pad after the last row and column.
		SpringLayout.Constraints parentCons = layout.getConstraints(parent);
		parentCons.setConstraint(SpringLayout.SOUTH, y);
		parentCons.setConstraint(SpringLayout.EAST, x);
	}

	private static SpringLayout.Constraints constraintsAt(SpringLayout layout, Container parent, int row, int col,
			int cols) {
		Component c = parent.getComponent(row * cols + col);
		return layout.getConstraints(c);
	}
}
