package onyx.framework.ui;

import java.util.Collection;
import java.util.LinkedList;

import javax.swing.ImageIcon;

import onyx.framework.controls.DropToggleTable;
import onyx.framework.controls.ToggleTableButton;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ImageUtil;

/**
 * The image size and aspect ratio.
 *
 */
@LanguageResourceKey("framework/ui")
public enum ImageFit {

	/**
	 * The setting causing a larger dimension of the imagePanel to be matched.
	 */
	LONG,
	/**
	 * The setting causing a smaller dimension of the imagePanel to be matched.
	 */
	SHORT,
	/**
	 * The setting causing both layout dimensions of the imagePanel to be matched.
	 */
	BOTH,
	/**
	 * The setting causing the original layout to be used.
	 */
	ORIG;

	static Collection<ToggleTableButton> getAllFitButtons() {
		Collection<ToggleTableButton> c = new LinkedList<ToggleTableButton>();
		ToggleTableButton b;

		ImageIcon on = getImageIcon("images/ifit_long_on.png");
		ImageIcon off = getImageIcon("images/ifit_long_off.png");
		// The last two arguments look like grid positions; the four buttons are placed at 0 to 3
		// along the first one.
		b = new ToggleTableButton(LONG, on, off, 0, 0);
		b.setToolTipText(getString("ifit_long"));
		c.add(b);

		on = getImageIcon("images/ifit_short_on.png");
		off = getImageIcon("images/ifit_short_off.png");
		b = new ToggleTableButton(SHORT, on, off, 1, 0);
		b.setToolTipText(getString("ifit_short"));
		c.add(b);

		on = getImageIcon("images/ifit_both_on.png");
		off = getImageIcon("images/ifit_both_off.png");
		b = new ToggleTableButton(BOTH, on, off, 2, 0);
		b.setToolTipText(getString("ifit_both"));
		c.add(b);

		on = getImageIcon("images/ifit_orig_on.png");
		off = getImageIcon("images/ifit_orig_off.png");
		b = new ToggleTableButton(ORIG, on, off, 3, 0);
		b.setToolTipText(getString("ifit_orig"));
		c.add(b);

		return c;
	}

	private static String getString(String string) {
		return ResourceProvider.Factory.getInstance().getString(ImageFit.class, string);
	}

	private static ImageIcon getImageIcon(String path) {
		return ImageUtil.createImageIcon(ImageFit.class, path);
	}

	/**
	 * This shared button supports the complexity for various ImageFit modes.
	 */
	public static class ImageFitButton extends DropToggleTable {
		private static final long serialVersionUID = -1033635031319449754L;

		public ImageFitButton(ImageFit state) {
			//by default show all types
			this(state, false, false, false);
		}
		
		public ImageFitButton(ImageFit state, boolean disableShort, boolean disableBoth, boolean disableOrig) {
			// Calls getAllFitButtons each time, so each button gets its own new set of toggle
			// buttons.
			super(ImageFit.getAllFitButtons(), state);
			// LONG can't be switched off here, so it is always available.
			if (disableShort) {
				setEnabled(SHORT, false);
			}
			if (disableBoth) {
				setEnabled(BOTH, false);
			}
			if (disableOrig) {
				setEnabled(ORIG, false);
			}
		}
	}
}
