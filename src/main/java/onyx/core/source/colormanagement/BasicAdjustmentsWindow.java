package onyx.core.source.colormanagement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.core.source.ISourcePage;
import onyx.framework.controls.sliders.ColorSlider;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.UIType;
import onyx.framework.utils.Customizer;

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
}
