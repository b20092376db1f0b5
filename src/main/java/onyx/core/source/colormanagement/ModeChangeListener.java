package onyx.core.source.colormanagement;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

/**
 * Switches the tonal range (shadows, midtones, highlights) the colour balance sliders act on, and
 * shows the sliders of that range.
 */
class ModeChangeListener implements ActionListener
{
	final AdvancedAdjustmentsWindow window;

	ModeChangeListener(AdvancedAdjustmentsWindow window)
	{
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String range = ((AbstractButton) e.getSource()).getText();
		if (range.equals(window.getString("shadows")))
			ColorCorrector.currentHueMode = 1;
		else if (range.equals(window.getString("midtones")))
			ColorCorrector.currentHueMode = 2;
		else if (range.equals(window.getString("highlights")))
			ColorCorrector.currentHueMode = 3;
		else
			return;
		window.cardLayout.show(window.slidersPanel, window.getString("adv_color_balance") + range);
	}
}
