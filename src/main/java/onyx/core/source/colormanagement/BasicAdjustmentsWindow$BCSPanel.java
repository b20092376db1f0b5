package onyx.core.source.colormanagement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.source.colormanagement.ColorCorrector.CorrectorType;
import onyx.core.source.colormanagement.messages.BrightnessSliderChangedMessage;
import onyx.core.source.colormanagement.messages.ContrastSliderChangedMessage;
import onyx.core.source.colormanagement.messages.SaturationSliderChangedMessage;
import onyx.framework.controls.LabeledIconButton;
import onyx.framework.controls.sliders.ColorSlider;
import onyx.framework.controls.sliders.ColorSliderPanel;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ImageUtil;

/**
 * Organizes the brightness, contrast, and saturation adjustment panels,
 * switched by the buttons on the left.
 * 
 */
class BCSPanel implements ActionListener, ChangeListener {

	/**
	 * The window this panel belongs to.
	 */
	final BasicAdjustmentsWindow window;

	/**
	 * The main panel for the brightness, contrast, and saturation slider
	 * selection.
	 */
	private JPanel panel;

	/**
	 * The sub-panel for the brightness image correction.
	 */
	private JPanel bright;

	/**
	 * The sub-panel for the contrast image correction.
	 */
	private JPanel contrast;

	/**
	 * The sub-panel for the saturation image correction.
	 */
	private JPanel saturate;

	/**
	 * The column of buttons selecting the brightness, contrast, or saturation
	 * sub-panel.
	 */
	private JPanel controlPanel;

	/**
	 * The layered pane for the brightness, contrast, and saturation images.
	 */
	private JLayeredPane layeredPane;

	private final static int BRIGHTNESS = 0;
	private final static int CONTRAST = 1;
	private final static int SATURATION = 2;

	/**
	 * Gap in pixels between the three previews and the slider panel on their right.
	 */
	private int borderOffsetX;

	private LabeledIconButton brightnessBtn, contrastBtn, saturationBtn;

	/**
	 * Returns an instance of the main panel to be displayed.
	 * 
	 * @return a <code>JPanel</code> object for the Brightness, Contrast, and
	 *         Saturation panels
	 */
	public JPanel getPanel() {
		return panel;
	}

	/**
	 * Creates the sub-panels and the selection buttons and places them on the
	 * display container.
	 * 
	 * @param window
	 *            the window this panel belongs to
	 */
	public BCSPanel(BasicAdjustmentsWindow window) {
		this.window = window;

		borderOffsetX = 20;
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		bright = createSubPanel(BRIGHTNESS);
		contrast = createSubPanel(CONTRAST);
		saturate = createSubPanel(SATURATION);

		controlPanel = new JPanel();
		controlPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
		controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.Y_AXIS));
		controlPanel.setOpaque(false);

		brightnessBtn = new LabeledIconButton(window.getString("brightness"),
				ImageUtil.createImageIcon(this.getClass(),
						"images/brightness.png"), 3);
		contrastBtn = new LabeledIconButton(window.getString("contrast"),
				ImageUtil.createImageIcon(this.getClass(),
						"images/contrast.png"), 3);
		saturationBtn = new LabeledIconButton(window.getString("saturation"),
				ImageUtil.createImageIcon(this.getClass(),
						"images/saturation.png"), 3);

		brightnessBtn.setFocusable(false);
		contrastBtn.setFocusable(false);
		saturationBtn.setFocusable(false);

		brightnessBtn.addActionListener(this);
		contrastBtn.addActionListener(this);
		saturationBtn.addActionListener(this);

		Insets m = new Insets(1, 2, 1, 2);
		brightnessBtn.setMargin(m);
		contrastBtn.setMargin(m);
		saturationBtn.setMargin(m);

		Dimension bsize = brightnessBtn.getPreferredSize();
		Dimension csize = contrastBtn.getPreferredSize();
		Dimension ssize = saturationBtn.getPreferredSize();

		// The widest preferred width of the three buttons is used as a common width, so the column
		// lines up evenly.
		int common = bsize.width;
		if (csize.width > common)
			common = csize.width;
		if (ssize.width > common)
			common = ssize.width;

		controlPanel.add(brightnessBtn);
		controlPanel.add(Box.createVerticalGlue());
		controlPanel.add(contrastBtn);
		controlPanel.add(Box.createVerticalGlue());
		controlPanel.add(saturationBtn);
		controlPanel.add(Box.createVerticalGlue());
		controlPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		controlPanel.setAlignmentY(Component.CENTER_ALIGNMENT);

		// Index 1 of panel always holds the current sub-panel, and actionPerformed depends on this
		// by calling remove(1). Only controlPanel may come before it.
		panel.add(controlPanel);
		panel.add(bright);
		panel.setBorder(new LineBorder(Color.BLACK));

		// The buttons get maximum, minimum and current sizes only after they are added; BoxLayout
		// respects the maximum size, which stops the buttons stretching to the column width.
		brightnessBtn.setMaximumSize(new Dimension(common, bsize.height));
		brightnessBtn.setMinimumSize(new Dimension(common, bsize.height));
		brightnessBtn.setSize(new Dimension(common, bsize.height));

		contrastBtn.setMaximumSize(new Dimension(common, csize.height));
		contrastBtn.setMinimumSize(new Dimension(common, csize.height));
		contrastBtn.setSize(new Dimension(common, csize.height));

		saturationBtn.setMaximumSize(new Dimension(common, ssize.height));
		saturationBtn.setMinimumSize(new Dimension(common, ssize.height));
		saturationBtn.setSize(new Dimension(common, ssize.height));

		brightnessBtn.drawSelectionOutline(true, Color.RED);
		contrastBtn.drawSelectionOutline(true, Color.RED);
		saturationBtn.drawSelectionOutline(true, Color.RED);

		brightnessBtn.setSelected(true);

	}

	/**
	 * When a button is pressed for the correction selection on the left hand
	 * side this implementation determines when a button is clicked and replaces
	 * the current displayed panel with the specified correction adjustment
	 * panel.
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The event source's parent is compared with each button, so events are expected to come
		// from a child component inside a LabeledIconButton and not from the button itself.
		Container parent = ((Component) e.getSource()).getParent();
		if (parent != null) {
			if (parent.equals(brightnessBtn)) {
				brightnessBtn.setSelected(true);
				contrastBtn.setSelected(false);
				saturationBtn.setSelected(false);
				// The sub-panel is built again instead of reused, so its previews and slider are
				// new and the window's slider field points to the slider that is shown.
				panel.remove(1);
				bright = createSubPanel(BRIGHTNESS);
				panel.add(bright);
				panel.validate();
				panel.repaint();
			} else if (parent.equals(contrastBtn)) {
				brightnessBtn.setSelected(false);
				contrastBtn.setSelected(true);
				saturationBtn.setSelected(false);
				panel.remove(1);
				contrast = createSubPanel(CONTRAST);
				panel.add(contrast);
				panel.validate();
				panel.repaint();
			} else if (parent.equals(saturationBtn)) {
				brightnessBtn.setSelected(false);
				contrastBtn.setSelected(false);
				saturationBtn.setSelected(true);
				panel.remove(1);
				saturate = createSubPanel(SATURATION);
				panel.add(saturate);
				panel.validate();
				panel.repaint();
			}
		}
	}

	/**
	 * Creates a sub-panel corresponding to a Brightness, Contrast, or
	 * Saturation adjustment panel.
	 * 
	 * @param type
	 *            an integer that specifies which type of adjustment panel to
	 *            create. 0 = Brightness 1 = Contrast 2 = Saturation
	 * @return the created sub-panel
	 */
	private JPanel createSubPanel(int type) {
		
		JPanel label = new JPanel();
		label.setOpaque(false);

		// layeredPane is replaced on each call, so createAndPlaceLabels must run straight after
		// this and fill the new pane.
		layeredPane = new JLayeredPane();
		layeredPane.setPreferredSize(new Dimension(525, 150));
		layeredPane.setOpaque(false);
		Dimension d = layeredPane.getPreferredSize();
		// label.setSize is set directly so that getWidth and getHeight below already return
		// 525x150 before any layout has run.
		label.setSize(d.width, d.height);

		// Only 80% of the width is given for previews; for example, 525*.8 gives 420, and the
		// slider is placed at 2*x1 plus the offset, just past that area.
		createAndPlaceLabels(type, (int) (label.getWidth() * .8),
				label.getHeight());

		label.add(layeredPane);
		return label;
	}

	/**
	 * Creates and places the specified correction type within the panel
	 * adjustment panel.
	 * 
	 * @param type
	 *            the correction type to make.
	 * @param width
	 *            the width of the sub-panel container
	 * @param height
	 *            the height of the sub-panel container
	 */
	private void createAndPlaceLabels(int type, int width, int height) {
		// For a 420x150 area, the center is x1=210 and y1=75.
		int x1 = width / 2, y1 = height / 2;
		int x2 = x1, y2 = y1;

		UIProperty lesser = null;
		UIProperty greater = null;

		switch (type) {
		case BRIGHTNESS:
			lesser = ICData.UI_DARKER;
			greater = ICData.UI_LIGHTER;
			break;
		case CONTRAST:
			lesser = ICData.UI_LESS_CONTRAST;
			greater = ICData.UI_MORE_CONTRAST;
			break;
		case SATURATION:
			lesser = ICData.UI_DESATURATE;
			greater = ICData.UI_SATURATE;
			break;
		}

		if (lesser != null) {
			JComponent holderLeft = window.icor.createProxy(lesser, UIType.UI_NORMAL);
			JPanel wrappedDrawing = window.wrapAndLabelComponent(holderLeft,
					((JLabel) holderLeft).getToolTipText());
			// Side previews sit 66% of the half-width away from the center; with x1=210 the left
			// one is at 71 and the right one at 348.
			int left = (int) (x1 - x1 * .66);
			wrappedDrawing.setBounds(left - (wrappedDrawing.getWidth() / 2), y1
					- (wrappedDrawing.getHeight() / 2), wrappedDrawing
					.getWidth(), wrappedDrawing.getHeight());
			// JLayeredPane has no layout manager, so every child must get explicit bounds or it
			// will not show.
			layeredPane.add(wrappedDrawing, Integer.valueOf(1));
		}

		JComponent holder = window.icor.createProxy(ICData.UI_CURRENT, UIType.UI_NORMAL);
		JPanel wrappedDrawing = window.wrapAndLabelComponent(holder,
				((JLabel) holder).getToolTipText());
		wrappedDrawing.setBounds(x2 - (wrappedDrawing.getWidth() / 2), y2
				- (wrappedDrawing.getHeight() / 2), wrappedDrawing.getWidth(),
				wrappedDrawing.getHeight());
		layeredPane.add(wrappedDrawing, Integer.valueOf(1));

		if (greater != null) {
			JComponent holderRight = window.icor.createProxy(greater, UIType.UI_NORMAL);
			JPanel wrappedDrawingR = window.wrapAndLabelComponent(holderRight,
					((JLabel) holderRight).getToolTipText());
			int right = (int) (x1 + x1 * .66);
			wrappedDrawingR.setBounds(right - (wrappedDrawingR.getWidth() / 2), y1
					- (wrappedDrawingR.getHeight() / 2), wrappedDrawingR
					.getWidth(), wrappedDrawingR.getHeight());
			layeredPane.add(wrappedDrawingR, Integer.valueOf(1));
		}

		ColorSlider slider = null;

		switch (type) {
		case BRIGHTNESS:
			// brightness weight slider
			window.brightnessSlider = new ColorSlider(1, 1, 50,
					ColorCorrector.currentBrightnessStep);
			slider = window.brightnessSlider;
			break;
		case CONTRAST:
			// contrast weight slider
			window.contrastSlider = new ColorSlider(1, 1, 50,
					ColorCorrector.currentContrastStep);
			slider = window.contrastSlider;
			break;
		case SATURATION:
			// saturation weight slider
			window.saturationSlider = new ColorSlider(1, 1, 50,
					ColorCorrector.currentSaturationStep);
			slider = window.saturationSlider;
			break;
		}

		if (slider != null) {
			slider.addChangeListener(this);
			slider.useIsoscelesTriangleTrack(7, false);
			slider.setOpaque(false);
			slider.createPrimaryGradient(Color.DARK_GRAY, Color.LIGHT_GRAY);
			slider.setFocusable(false);
		}

		String title = window.getString("amount");
		JLabel label = new JLabel(title);
		label.setOpaque(true);
		label.setForeground(window.labelTextColor);
		label.setBackground(window.labelColor);
		Font f = label.getFont();
		label.setFont(f.deriveFont(f.getStyle() | Font.BOLD, f.getSize()));
		label.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		ColorSliderPanel csp = new ColorSliderPanel(label, slider, null);
		Dimension sSize = csp.getPreferredSize();
		// The panel is 110 pixels tall and starts at y1-55, which centers it vertically on the
		// preview row.
		csp.setBounds((2 * x1) + borderOffsetX, y1 - 55, sSize.width, 110);
		csp.setOpaque(false);
		layeredPane.add(csp, Integer.valueOf(1));
	}

	/**
	 * Publishes the {@link BrightnessSliderChangedMessage},
	 * {@link SaturationSliderChangedMessage} or
	 * {@link ContrastSliderChangedMessage} depending on whom called this
	 * listener.
	 */
	@Override
	public void stateChanged(ChangeEvent arg0) {
		JSlider slider = (JSlider) arg0.getSource();
		// While the slider is being dragged nothing is published; only the final value sends a
		// message and refreshes the correctors.
		if (slider.getValueIsAdjusting())
			return;
		if (slider.equals(window.brightnessSlider)) {
			Messenger.publish(this, new BrightnessSliderChangedMessage(slider
					.getValue()));
			// The message is published before the refresh, so the correctors presumably pick up
			// the new step through it.
			window.icor.refreshTypeCorrectors(CorrectorType.BRIGHTNESS_CORRECTOR);
		} else if (slider.equals(window.contrastSlider)) {
			Messenger.publish(this, new ContrastSliderChangedMessage(slider
					.getValue()));
			window.icor.refreshTypeCorrectors(CorrectorType.CONTRAST_CORRECTOR);
		} else if (slider.equals(window.saturationSlider)) {
			Messenger.publish(this, new SaturationSliderChangedMessage(slider
					.getValue()));
			window.icor.refreshTypeCorrectors(CorrectorType.SATURATION_CORRECTOR);
		}

	}

}
