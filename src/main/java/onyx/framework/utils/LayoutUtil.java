package onyx.framework.utils;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Spring;
import javax.swing.SpringLayout;

import onyx.framework.controls.TransPanel;

/**
 * Provides utility methods for creating form- or grid-style
 * layouts with SpringLayout.
 */
public class LayoutUtil
{

	/*
	 * Use the SpringLayout to arrange components in a
	 * specified number of rows and columns. Each column is as wide as its
	 * widest component and each row is as tall as its tallest component.
	 * 
	 * @param parent the given parent component, laid out with a SpringLayout
	 * @param rows the number of rows to arrange components into
	 * @param cols the number of columns to arrange components into
	 * @param initialX the initial x location to place the components
	 * @param initialY the initial y location to place the components
	 * @param xPad the number of pixels to place between each column
	 * @param yPad the number of pixels to place between each row
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX,
			int initialY, int xPad, int yPad)
	{
		// Unless the parent uses SpringLayout, this reports the problem and returns without
		// changing the layout.
		SpringLayout layout;
		try
		{
			layout = (SpringLayout) parent.getLayout();
		}
		catch (ClassCastException exc)
		{
			System.err.println("The first argument to makeCompactGrid must use SpringLayout.");
			return;
		}
		Spring xPadSpring = Spring.constant(xPad);
		Spring yPadSpring = Spring.constant(yPad);
		// Align all cells in each column and make them the same width.
		Spring maxWidthSpring = Spring.constant(initialX);
		// Each column's x is the running sum of the earlier column widths plus padding. For
		// example, with initialX 5, xPad 2 and a first column 40 wide, the second column starts at
		// 5+40+2 = 47.
		for (int colIdx = 0; colIdx < cols; colIdx++)
		{
			Spring greatestWidthSpring;
			greatestWidthSpring = Spring.constant(0);
			for (int rowIdx = 0; rowIdx < rows; rowIdx++)
			{
				SpringLayout.Constraints constraints = getConstraintsForCell(rowIdx, colIdx, parent, cols);
				// The widest cell in the column sets the width every cell in that column takes.
				greatestWidthSpring = Spring.max(greatestWidthSpring, constraints.getWidth());
			}
			for (int rowIdx = 0; rowIdx < rows; rowIdx++)
			{
				SpringLayout.Constraints constraints = getConstraintsForCell(rowIdx, colIdx, parent, cols);
				constraints.setX(maxWidthSpring);
				constraints.setWidth(greatestWidthSpring);
			}
			maxWidthSpring = Spring.sum(maxWidthSpring, Spring.sum(greatestWidthSpring, xPadSpring));
		}
		// Align all cells in each row and make them the same height.
		Spring maxHeightSpring = Spring.constant(initialY);
		for (int rowIdx = 0; rowIdx < rows; rowIdx++)
		{
			Spring greatestHeightSpring = Spring.constant(0);
			for (int colIdx = 0; colIdx < cols; colIdx++)
			{
				SpringLayout.Constraints constraints = getConstraintsForCell(rowIdx, colIdx, parent, cols);
				greatestHeightSpring = Spring.max(greatestHeightSpring, constraints.getHeight());
			}
			for (int colIdx = 0; colIdx < cols; colIdx++)
			{
				SpringLayout.Constraints constraints = getConstraintsForCell(rowIdx, colIdx, parent, cols);
				constraints.setY(maxHeightSpring);
				constraints.setHeight(greatestHeightSpring);
			}
			// Rows stack the same way as columns: the tallest cell sets the row height and yPad is
			// added after it.
			maxHeightSpring = Spring.sum(maxHeightSpring, Spring.sum(greatestHeightSpring, yPadSpring));
		}
		// Set the parent's size.
		SpringLayout.Constraints pCons = layout.getConstraints(parent);
		// After the loops the running sums include a trailing pad, so the parent's south and east
		// edges sit one pad past the last row and column.
		pCons.setConstraint(SpringLayout.SOUTH, maxHeightSpring);
		pCons.setConstraint(SpringLayout.EAST, maxWidthSpring);
	}

	/* Used by makeCompactGrid. */
	private static SpringLayout.Constraints getConstraintsForCell(int rowIdx, int colIdx, Container parent,
			int cols)
	{
		SpringLayout layout = (SpringLayout) parent.getLayout();
		// Components are read row by row, so the parent needs at least rows*cols children or
		// getComponent throws.
		Component c = parent.getComponent(rowIdx * cols + colIdx);
		return layout.getConstraints(c);
	}
	
	public static JPanel createCenteredPanel(JComponent comp)
	{
		// Glue on both sides splits the free horizontal space equally, which centres comp. A null
		// comp gives an empty panel.
		JPanel pan = new TransPanel();
		pan.setLayout(new BoxLayout(pan, BoxLayout.X_AXIS));
		if (comp != null)
		{
			pan.add(Box.createHorizontalGlue());
			pan.add(comp);
			pan.add(Box.createHorizontalGlue());
		}
		return pan;
	}
}
