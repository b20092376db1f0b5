/*
 * Builds the divider row of the zoom combo: a transparent panel holding a horizontal separator
 * between 3-pixel struts, which ZoomComboRenderer returns as the cell itself and ZoomCombo refuses
 * to select.
 */
package onyx.preflight.job;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import onyx.framework.controls.layout.StackedBorderLayout;

/**
 * The Class SeparatorPanel.
 */
class SeparatorPanel extends JPanel
{
	private static final long serialVersionUID = 1592850014449635934L;

	/**
	 * Constructor.
	 */
	public SeparatorPanel(BasicPreview preview)
	{
		super();
		
		setLayout(new StackedBorderLayout());
		setOpaque(false);
		add(Box.createVerticalStrut(3), "North");
		add(new JSeparator(JSeparator.HORIZONTAL), "North");
		add(Box.createVerticalStrut(3), "North");
	}
}
