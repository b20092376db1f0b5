package onyx.preflight.job;

import javax.swing.JComboBox;

/**
 * The Class ZoomCombo.
 * 
 * @param <E> the element type
 */
class ZoomCombo<E> extends JComboBox<E>
{
	private static final long serialVersionUID = -4131141039203075952L;

	/* (non-Javadoc)
	 * @see javax.swing.JComboBox#setSelectedIndex(int)
	 */
	@Override
	public void setSelectedIndex(int index)
	{
		// ignore separators
		if (getItemAt(index) instanceof SeparatorPanel)
			return;
		
		super.setSelectedIndex(index);
	}

}
