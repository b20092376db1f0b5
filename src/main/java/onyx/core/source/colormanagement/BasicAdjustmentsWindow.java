package onyx.core.source.colormanagement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.source.ISourcePage;
import onyx.core.source.colormanagement.ColorCorrector.CorrectorType;
import onyx.core.source.colormanagement.messages.BrightnessSliderChangedMessage;
import onyx.core.source.colormanagement.messages.ColorSliderChangedMessage;
import onyx.core.source.colormanagement.messages.ContrastSliderChangedMessage;
import onyx.core.source.colormanagement.messages.SaturationSliderChangedMessage;
import onyx.framework.controls.LabeledIconButton;
import onyx.framework.controls.sliders.ColorSlider;
import onyx.framework.controls.sliders.ColorSliderPanel;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;

/**
 * Dialog for the basic color correction adjustments: a color wheel, the
 * brightness, contrast and saturation panels, previews of the original and
 * current image and an undo button.
 */
@LanguageResourceKey("core/sourcetool/colormanagment")
public class BasicAdjustmentsWindow extends BasicDialog implements ActionListener, DialogListener {
	
	/**
	 * The image color correction data for the document being corrected.
	 */
	final ICData icor;
	
	/**
	 * The source page that receives the corrected data.
	 */
	private ISourcePage sourcePage;
	
	/**
	 * If the data should be saved, the next time the window is closed.
	 */
	private boolean saveData = false;
	
	/**
	 * The colorCorrectionChain as it was when the window was last shown.
	 */
	private ColorCorrectionChain startChain;
	/**
	 * The color adjustment slider
	 */
	ColorSlider colorSlider;
	
	/**
	 * The brightness slider
	 */
	ColorSlider brightnessSlider;
	
	/**
	 * The contrast slider.
	 */
	ColorSlider contrastSlider;
	
	/**
	 * The saturation slider
	 */
	ColorSlider saturationSlider;
	
	/**
	 * Darkened panel background, base of the label color.
	 */
	private Color highlight;
	
	/**
	 * The color for all labels.
	 */
	Color labelColor;
	
	/**
	 * The color of all label text.
	 */
	Color labelTextColor;
	
	/**
	 * The undo button.
	 */
	private JButton undoBtn;
	
	/**
	 * Creates an adjustments window for basic color correction.
	 * @param icor The ICData that contains the color corrector information.
	 * @param sourcePage The source page underlying the data.
	 */
	public BasicAdjustmentsWindow(final ICData icor, ISourcePage sourcePage) {
		// The constructor shows the dialog itself at its end, so every field the panels read must
		// be set before the setVisible call at the bottom.
		super(true);
		
		setWindowListener(new WindowListener() {

			@Override
			public void windowClosing(WindowEvent e) {
				cleanup();
			}

			@Override
			public void windowOpened(WindowEvent e) {}

			@Override
			public void windowClosed(WindowEvent e) {}
			public void windowIconified(WindowEvent e) {}
			public void windowDeiconified(WindowEvent e) {}
			public void windowActivated(WindowEvent e) {}
			public void windowDeactivated(WindowEvent e) {}
			
		});
		
		// Two darker() steps on the default panel background give the base for the caption color;
		// alpha 192 of 255 leaves the captions about three quarters opaque.
		highlight = new JPanel().getBackground().darker().darker();
		labelColor = new Color(highlight.getRed(), highlight.getGreen(), highlight.getBlue(), 192);
		labelTextColor = Color.WHITE;
		
		setTitle(getString("image_cc"));
		setAcceptVisible(true);
		setCancelVisible(true);
		setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
		setDefaultButton(0);
		setListener(this);
		
		this.sourcePage = sourcePage;
		this.icor = icor;
		// The snapshot taken here is overwritten by setVisible(true) below; both copies hold the
		// same chain because nothing changes it in between.
		this.startChain = icor.colorChain.getExactCopy();
		// Proxies are cleared before the panels below create new ones, so only this window's
		// previews get refreshed.
		icor.clearProxies();
		JPanel adjPanel = new JPanel();
		adjPanel.setOpaque(false);
		adjPanel.setLayout(new BoxLayout(adjPanel, BoxLayout.PAGE_AXIS));

		// The wheel panel and the BCS panel read labelColor, labelTextColor and icor from this
		// window, so they are built only after those fields are set.
		ImageCorrectionCircle icc = new ImageCorrectionCircle(this);
		JPanel icp = icc.getPanel();
		adjPanel.add(icp);
		
		BCSPanel bcs = new BCSPanel(this);
		JPanel bc = bcs.getPanel();
		adjPanel.add(bc);
		
		JPanel origMap = createMainControls();
		JPanel innerPane = new JPanel();
		innerPane.setLayout(new BoxLayout(innerPane, BoxLayout.X_AXIS));
		innerPane.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		innerPane.setBackground(Customizer.getInstance().getColor("desktop_color"));
		innerPane.add(adjPanel);
		innerPane.add(origMap);
		
		setView(innerPane);
		setResizable(false);
		setVisible(true);
	}
	
	/**
	 * Creates the column with the previews of the original and the current
	 * image and the undo button.
	 * @return The JPanel containing the previews and the undo button.
	 */
	private JPanel createMainControls() {
		JPanel column = new JPanel();
		
		column.setLayout(new BoxLayout(column, BoxLayout.PAGE_AXIS));
		column.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		column.setAlignmentX(Component.CENTER_ALIGNMENT);
		column.setAlignmentY(Component.CENTER_ALIGNMENT);
		
		column.add(Box.createVerticalGlue());
		
		// Each createProxy call gives a separate preview component; a Swing component has only one
		// parent, so the original and current previews each need their own.
		JPanel wrappedDrawing = wrapAndLabelComponent(icor.createProxy(ICData.UI_ORIGINAL, UIType.UI_NORMAL), getString("original"));
		column.add(wrappedDrawing);
		column.add(Box.createVerticalStrut(10));
		
		wrappedDrawing = wrapAndLabelComponent(icor.createProxy(ICData.UI_CURRENT, UIType.UI_NORMAL), getString("current"));
		column.add(wrappedDrawing);
		
		undoBtn  = new JButton(getString("undo"));
		
		undoBtn.setAlignmentX(Component.CENTER_ALIGNMENT);
		undoBtn.setFocusable(false);
		undoBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				undo();
			}
		});
		
		column.add(Box.createVerticalGlue());
		column.add(undoBtn);
		column.add(Box.createVerticalStrut(5));
		
		return column;
	}
	
	/**
	 * Undoes the last adjustment made.
	 */
	final void undo() {
		// Only the last command of the chain is removed; the previews stay stale until every
		// corrector is refreshed on the next line.
		icor.colorChain.removeLastCommand();
		icor.refreshAllCorrectors();
	}
	
	final String getString(String key){
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}

	/**
	 * Shows or hides the dialog. When shown, the current correction chain is
	 * remembered so that cancelling can restore it.
	 * @param b whether to make the panel visible or not
	 */
	@Override
	public void setVisible(boolean b) {
		// Each time the dialog is shown, a new baseline is taken, so cancelling restores the chain
		// as it was at that show and not at construction.
		if(b)
			startChain = icor.colorChain.getExactCopy();
		super.setVisible(b);
	}

	/**
	 * Any cleanup that needs to be done with the window.
	 */
	final void cleanup() {
		// When data is saved, the page gets the live icor object rather than a copy, so later
		// edits to icor also reach the page.
		if(saveData){
			if(sourcePage != null)
				sourcePage.setColorCorrectData(icor);
		}
		else{
			// A copy of startChain is restored, so startChain itself stays unchanged if the window
			// is cancelled more than once.
			icor.colorChain = startChain.getExactCopy();
			icor.refreshAllCorrectors();
		}
		// sourcePage is cleared after the first close, so a later accept on the same window no
		// longer stores data on the page.
		sourcePage = null;
		saveData = false;
	}
	
	public void accept() {
		// The flag has to be set before hiding the dialog, because cleanup reads it when the
		// window closes.
		saveData = true;
		setVisible(false);
	}
	
	public void cancel() {
		saveData = false;
		setVisible(false);
	}
	
	public void help() {
		// do nothing
	}
	
	/**
	 * Wraps a component in a panel with a bold caption below it.
	 */
	final JPanel wrapAndLabelComponent(Component comp, String label){
		JPanel wrapper = new JPanel();
		wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.Y_AXIS));
		wrapper.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		wrapper.setAlignmentX(Component.CENTER_ALIGNMENT);
		wrapper.setAlignmentY(Component.CENTER_ALIGNMENT);
		wrapper.setOpaque(false);
		
		wrapper.add(comp);
		JLabel lb = new JLabel(label);
		Font f = lb.getFont();
		// The existing style is ORed with BOLD, so an italic font stays italic and also becomes
		// bold.
		lb.setFont(f.deriveFont(f.getStyle() | Font.BOLD, f.getSize()));
		lb.setAlignmentX(comp.getAlignmentX());
		lb.setOpaque(true);
		lb.setBackground(labelColor);
		lb.setForeground(labelTextColor);
		lb.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		lb.addMouseListener(new MouseAdapter(){
			// A click on a caption runs undo only when the press and the release both land on it;
			// mouseEntered clears a press that was dragged out and back in.
			private boolean press = false;
			public void mouseReleased(MouseEvent e){
				if(press){
					undo();
				}
				press = false;
			}
			public void mousePressed(MouseEvent e){
				// A press is ignored while the wrapped component is disabled, so no undo follows
				// from it.
				if(!comp.isEnabled()){
					return;
				}
				press = true;
			}
			public void mouseEntered(MouseEvent e){
				if(press){
					press = false;
				}
			}
		});
		wrapper.add(lb);
		
		// The size is fixed to the preferred size because callers position the wrapper with
		// setBounds inside a JLayeredPane, and that pane has no layout manager to size it.
		wrapper.setSize(wrapper.getPreferredSize());
		
		return wrapper;
	}

	/**
	 * Organizes the brightness, contrast, and saturation adjustment panels,
	 * switched by the buttons on the left.
	 * 
	 */
	static class BCSPanel implements ActionListener, ChangeListener {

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
		public void stateChanged(ChangeEvent e) {
			JSlider slider = (JSlider) e.getSource();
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

	/**
	 * Creates and maintains the color hue correction panels for image color
	 * adjustment.
	 * 
	 */
	static class ImageCorrectionCircle implements ChangeListener {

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
		public void stateChanged(ChangeEvent e) {
			JSlider slider = (JSlider) e.getSource();
			if (slider.getValueIsAdjusting())
				return;
			Messenger.publish(this, new ColorSliderChangedMessage(slider.getValue()));
			window.icor.refreshTypeCorrectors(CorrectorType.COLOR_CORRECTOR);
		}
	}
}
