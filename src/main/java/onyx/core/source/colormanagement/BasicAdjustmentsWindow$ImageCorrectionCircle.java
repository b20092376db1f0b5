package onyx.core.source.colormanagement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.source.colormanagement.ColorCorrector.CorrectorType;
import onyx.core.source.colormanagement.messages.ColorSliderChangedMessage;
import onyx.framework.controls.sliders.ColorSlider;
import onyx.framework.controls.sliders.ColorSliderPanel;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ImageUtil;

/**
 * Creates and maintains the color hue correction panels for image color
 * adjustment.
 * 
 */
class ImageCorrectionCircle implements ChangeListener {

	/**
	 * The window this panel belongs to.
	 */
	final BasicAdjustmentsWindow window;

	/**
	 * A layered pane for drawing the components of the image correction wheel
	 * on a RGB color wheel background.
	 */
	private JLayeredPane layeredPane;

	/**
	 * The width specified for placing label components within the layered pane.
	 */
	private int placementWidth;

	/**
	 * The height specified for placing label components within the layered
	 * pane.
	 */
	private int placementHeight;

	/**
	 * Offsets of the color wheel image within the layered pane.
	 */
	private int borderOffsetX;
	private int borderOffsetY;

	/**
	 * container object for the correction panel. Contains Drawings used to
	 * visually determine the adjustment that will be made when using the color
	 * slider.
	 */
	private JPanel imagePanel;

	/**
	 * Returns the panel to be displayed.
	 * 
	 * @return a <code>JPanel</code> object for the color correction wheel panel
	 *         with components
	 */
	public JPanel getPanel() {
		return imagePanel;
	}

	/**
	 * Creates the color wheel panel with its previews and the slider.
	 * 
	 * @param window
	 *            the window this panel belongs to
	 */
	public ImageCorrectionCircle(BasicAdjustmentsWindow window) {
		this.window = window;
		// These offsets match the empty border on the background label; every wheel position adds
		// them so it lines up with the image inside that border.
		borderOffsetX = 130;
		borderOffsetY = 40;
		imagePanel = new JPanel();
		imagePanel.setLayout(new BoxLayout(imagePanel, BoxLayout.X_AXIS));
		imagePanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		layeredPane = new JLayeredPane();
		layeredPane.setOpaque(false);

		ImageIcon rgbCircle = ImageUtil.createImageIcon(this.getClass(),
				"images/gradient_circle350.png");

		JLabel background = new JLabel();
		background.setIcon(rgbCircle);
		background.setVerticalAlignment(JLabel.TOP);
		background.setHorizontalAlignment(JLabel.LEFT);
		// The 525x450 bounds leave 130 pixels on each side and 40 above and below, around a wheel
		// image of up to 265x370.
		background.setBounds(0, 0, 525, 450);
		background.setBorder(BorderFactory.createEmptyBorder(borderOffsetY,
				borderOffsetX, borderOffsetY, borderOffsetX));
		layeredPane.add(background, JLayeredPane.DEFAULT_LAYER);

		// Placement uses the icon's real size, so the radial positions follow the image file and
		// not the fixed pane size.
		placementWidth = rgbCircle.getIconWidth();
		placementHeight = rgbCircle.getIconHeight();
		createAndPlaceLabels();
		layeredPane.setPreferredSize(new Dimension(525, 450));
		imagePanel.add(layeredPane);
	}

	/**
	 * Creates and places the radial components and the center preview,
	 * creates the hue slider and places it to the right of the color circle.
	 */
	public void createAndPlaceLabels() {
		int x1 = placementWidth / 2, y1 = placementHeight / 2;
		int x2 = x1, y2 = y1;
		double va = 50;
		// Angles are in degrees and pair with comps by index. Java's y axis grows downward, so 90
		// degrees points down on screen.
		double[] a = new double[] { 180, 230, 310, 0, va, 130 };

		Component[] comps = new Component[] { 
				window.icor.createProxy(ICData.UI_CYAN, UIType.UI_NORMAL),
				window.icor.createProxy(ICData.UI_GREEN, UIType.UI_NORMAL),
				window.icor.createProxy(ICData.UI_YELLOW, UIType.UI_NORMAL),
				window.icor.createProxy(ICData.UI_RED, UIType.UI_NORMAL),
				window.icor.createProxy(ICData.UI_MAGENTA, UIType.UI_NORMAL),
				window.icor.createProxy(ICData.UI_BLUE, UIType.UI_NORMAL) };

		for (int i = 0; i < 6; i++) {

			// The ellipse fits the icon: for a 350x350 icon, x1=175, and the red entry at 0
			// degrees lands at x=350, y=175 before the offsets.
			int x = (int) (x1 * Math.cos(Math.toRadians(a[i]))) + x1;
			int y = (int) (y1 * Math.sin(Math.toRadians(a[i]))) + y1;

			Component holder = comps[i];
			JPanel wrappedDrawing = window.wrapAndLabelComponent(holder,
					((JLabel) holder).getToolTipText());
			wrappedDrawing.setBounds(x - (wrappedDrawing.getWidth() / 2)
					+ borderOffsetX, y
					- (wrappedDrawing.getHeight() / 2) + borderOffsetY,
					wrappedDrawing.getWidth(), wrappedDrawing.getHeight());
			layeredPane.add(wrappedDrawing, Integer.valueOf(1));
		}

		// center display
		JComponent holder = window.icor.createProxy(ICData.UI_CURRENT, UIType.UI_NORMAL);
		JPanel wrappedDrawing = window.wrapAndLabelComponent(holder,
				((JLabel) holder).getToolTipText());
		wrappedDrawing.setBounds(x2 - (wrappedDrawing.getWidth() / 2)
				+ borderOffsetX, y2
				- (wrappedDrawing.getHeight() / 2) + borderOffsetY,
				wrappedDrawing.getWidth(), wrappedDrawing.getHeight());
		layeredPane.add(wrappedDrawing, Integer.valueOf(1));

		// The slider is created with value 25, and setValue is called only after the listener is
		// added, so a stored step that differs from 25 fires stateChanged and republishes it at
		// once.
		window.colorSlider = new ColorSlider(1, 1, 50, 25);
		window.colorSlider.useIsoscelesTriangleTrack(7, false);
		window.colorSlider.setOpaque(false);
		window.colorSlider.createPrimaryGradient(Color.DARK_GRAY, Color.LIGHT_GRAY);
		window.colorSlider.setFocusable(false);
		window.colorSlider.addChangeListener(this);
		window.colorSlider.setValue(ColorCorrector.currentColorStep);

		String title = window.getString("amount");
		JLabel label = new JLabel(title);
		label.setOpaque(true);
		label.setForeground(window.labelTextColor);
		label.setBackground(window.labelColor);
		Font f = label.getFont();
		label.setFont(f.deriveFont(f.getStyle() | Font.BOLD, f.getSize()));
		label.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		ColorSliderPanel csp = new ColorSliderPanel(label, window.colorSlider, null);
		Dimension size = csp.getPreferredSize();
		// The slider panel is put right of the wheel, half a preview's width past its right edge,
		// and centered vertically on the wheel center.
		csp.setBounds((2 * x2) + borderOffsetX + (wrappedDrawing.getWidth() / 2), y2 - 55 + borderOffsetY, size.width, 110);
		csp.setOpaque(false);
		layeredPane.add(csp, Integer.valueOf(1));

	}

	/**
	 * Publishes the {@link ColorSliderChangedMessage}.
	 */
	@Override
	public void stateChanged(ChangeEvent arg0) {
		JSlider slider = (JSlider) arg0.getSource();
		if (slider.getValueIsAdjusting())
			return;
		Messenger.publish(this, new ColorSliderChangedMessage(slider.getValue()));
		window.icor.refreshTypeCorrectors(CorrectorType.COLOR_CORRECTOR);
	}
}
