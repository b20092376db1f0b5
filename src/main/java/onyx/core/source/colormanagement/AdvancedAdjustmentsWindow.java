/*
 * Dialog for live color correction of an image: sliders for color balance in three tonal ranges,
 * hue/saturation and brightness/contrast each drive a pair of opposing ColorCorrector proxies on
 * the shared ICData, and icor.refreshAllCorrectors redraws the previews after each settled change.
 * The constructor snapshots the chain for undo and creates the correctors before the preview
 * proxies so that their list positions are known. It then lays out the mode combo, the card panel
 * and the previews, and loads slider positions from the chain. Accept hands icor to the source
 * page; cancel restores the snapshot.
 */
package onyx.core.source.colormanagement;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.source.ISourcePage;
import onyx.core.source.colormanagement.messages.ResetImageMessage;
import onyx.framework.controls.sliders.ColorSlider;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.ui.UIType;
import onyx.framework.utils.Customizer;

@LanguageResourceKey("core/sourcetool/colormanagment")
public class AdvancedAdjustmentsWindow extends BasicDialog implements ActionListener, ItemListener, ChangeListener, ISubscriber, DialogListener {

	/**
	 * Shared correction data whose colorChain the correctors edit live; cancel replaces that chain
	 * with a copy of startChain.
	 */
	private final ICData icor;
	/**
	 * Receives icor on accept; cleanup sets it to null, so after one accept or cancel this window
	 * reaches no page.
	 */
	private ISourcePage sourcePage;
	
	/**
	 * Set by accept or cancel just before cleanup, which reads it to choose between handing data
	 * back and undoing, then clears it.
	 */
	private boolean saveData = false;
	
	/**
	 * Undo snapshot taken each time the window is shown; cleanup only ever takes copies of it, so
	 * the snapshot itself is not edited by this class.
	 */
	private ColorCorrectionChain startChain;
	
	/**
	 * Bold font set in the constructor before any create method runs, since they all apply it to
	 * their labels and the combo.
	 */
	private Font currentFont;
	
	// controls which adjustment panel is displayed.
	JComboBox<String> selectionCombo;
	
	/**
	 * Holds one card per slider set; a card's name is the combo text, with the range text appended
	 * for the three color balance cards.
	 */
	JPanel slidersPanel;
	/**
	 * Assigned in createCorrectionPanel, so it is null until that call returns.
	 */
	CardLayout cardLayout;
	
	// balance mode control objects.
	private JRadioButton shadowsRB;
	private JRadioButton midtonesRB;
	private JRadioButton highlightsRB;
	/**
	 * Hidden together with the three range buttons when the combo is on hue/saturation or
	 * brightness/contrast.
	 */
	private JLabel modeLabel;
	
	// all sliders, for resetting.
	private ArrayList<ColorSlider> sliders = new ArrayList<>();
	
	// color balance sliders for all 3 color balance modes.
	private ArrayList<ColorSlider> cyanRedSliders = new ArrayList<>();
	/**
	 * Each of these three lists ends up holding the shadows, midtones and highlights sliders of
	 * one color pair; stateChanged uses membership to pick the corrector pair.
	 */
	private ArrayList<ColorSlider> magentaGreenSliders = new ArrayList<>();
	private ArrayList<ColorSlider> yellowBlueSliders = new ArrayList<>();
	
	/**
	 * The same slider objects as in the lists above, kept per range so readColorChain can set the
	 * one that a command's mode selects.
	 */
	private ColorSlider cyanRedShadowsSlider;
	private ColorSlider cyanRedMidtonesSlider;
	private ColorSlider cyanRedHighlightsSlider;
	
	private ColorSlider magentaGreenShadowsSlider;
	private ColorSlider magentaGreenMidtonesSlider;
	private ColorSlider magentaGreenHighlightsSlider;
	
	private ColorSlider yellowBlueShadowsSlider;
	private ColorSlider yellowBlueMidtonesSlider;
	private ColorSlider yellowBlueHighlightsSlider;
	
	// other color adjustment mode sliders for filter adjustments
	private ColorSlider hueSlider;
	private ColorSlider saturationSlider;
	private ColorSlider brightnessSlider;
	private ColorSlider contrastSlider;
	
	// color correctors for color balance mode
	private ColorCorrector cyanCorrector;
	/**
	 * All fourteen corrector fields are filled by createColorCorrectors from the proxy list by
	 * position.
	 */
	private ColorCorrector magentaCorrector;
	private ColorCorrector yellowCorrector;
	private ColorCorrector redCorrector;
	private ColorCorrector greenCorrector;
	private ColorCorrector blueCorrector;
	
	// color correctors for color saturation/hue mode
	private ColorCorrector hueMoreCorrector;
	private ColorCorrector hueLessCorrector;
	private ColorCorrector saturationMoreCorrector;
	private ColorCorrector saturationLessCorrector;
	
	// brightness/contrast correctors
	private ColorCorrector brightnessMoreCorrector;
	private ColorCorrector brightnessLessCorrector;
	private ColorCorrector contrastMoreCorrector;
	private ColorCorrector contrastLessCorrector;
	
	// reset button
	private JButton resetButton;
	
	/**
	 * True only while readColorChain runs in the constructor; stateChanged returns at once then,
	 * so loading slider values from the chain does not write those values back as commands.
	 */
	private boolean isLoading = false;
	
	public AdvancedAdjustmentsWindow(ICData icor, 
									   ISourcePage sourcePage) {
		super(true);
		
		// listen for reset message
		Messenger.subscribe(this, ResetImageMessage.MESSAGE_RESET_IMAGE);
		
		this.sourcePage = sourcePage;
		this.icor = icor;
		
		// create a copy of the incoming data
		this.startChain = this.icor.colorChain.getExactCopy();
		
		// clear out any old visual proxies and create new ones
		this.icor.clearProxies();
		
		// bold version of the default label font
		Font baseFont = (new JLabel()).getFont();
		this.currentFont = baseFont.deriveFont(baseFont.getStyle() | Font.BOLD, baseFont.getSize());
	
		// create the color correction objects
		createColorCorrectors();
		
		// The window handler, title and dialog button settings go through BasicDialog before the
		// content view is set.
		setWindowListener(new WindowHandler(this));
		setTitle(getString("image_cc"));
		setAcceptVisible(true);
		setCancelVisible(true);
		setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
		setDefaultButton(0);
		// This window is the DialogListener, whose accept, cancel and help are defined below.
		setListener(this);
		
		JPanel leftPanel = new JPanel();
		leftPanel.setOpaque(false);
		leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.PAGE_AXIS));
		
		// The combo panel is built first, but its listener is only attached after its items, so
		// nothing reaches itemStateChanged before the radio buttons exist.
		leftPanel.add(createSelectionComboPanel());
		leftPanel.add(createCorrectionPanel());
		// CardLayout starts on the first card added, the shadows card; this switches to the
		// midtones card to match midtonesRB, which createControlPanel selects.
		cardLayout.show(slidersPanel, getString("adv_color_balance") + getString("midtones"));

		
		// Built after createColorCorrectors, so the original and current preview proxies land
		// after the fourteen correctors in the proxy list and do not shift their positions.
		JPanel rightPanel = createPreviewPanel();
		
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));
		contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		contentPanel.setBackground(Customizer.getInstance().getColor("desktop_color"));
		
		contentPanel.add(leftPanel);
		contentPanel.add(rightPanel);
		
		setView(contentPanel);
		
		// set the slider values to match the incoming data.
		isLoading = true;
		// Loads slider positions with isLoading set, so the resulting change events are ignored by
		// stateChanged.
		readColorChain();
		isLoading = false;
		
		this.setResizable(false);
		
		// The overridden setVisible below takes a fresh startChain here, replacing the copy made
		// earlier in this constructor.
		this.setVisible(true);
	}
	
	/**
	 * Only the reset button is handled here; any other action goes to BasicDialog's handler.
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		if (ev.getSource() == this.resetButton) {
			reset();
		}
		else {
			super.actionPerformed(ev);
		}
	}
	
	/**
	 * Switches cards when the combo selection changes. The item text picks the mode; color balance
	 * also reads the radio buttons, e.g. with highlightsRB selected it shows the card named by the
	 * color balance text followed by the highlights text. The state change is not checked, so
	 * JComboBox's deselect event for the old item also passes through here, but it comes before
	 * the select event, whose card stays shown.
	 */
	@Override
	public void itemStateChanged(ItemEvent ev) {
		
		// switch specific slider panel if requested mode changes.
		if (((String)ev.getItem()).equals(getString("adv_color_balance"))) {
			enableModeControls(true);
			
			if (shadowsRB.isSelected())
				cardLayout.show(slidersPanel, (String)ev.getItem() + getString("shadows"));
			else if (midtonesRB.isSelected())
				cardLayout.show(slidersPanel, (String)ev.getItem() + getString("midtones"));
			else if (highlightsRB.isSelected())
				cardLayout.show(slidersPanel, (String)ev.getItem() + getString("highlights"));
		}
		else if (((String)ev.getItem()).equals(getString("adv_hue_saturation"))) {
			enableModeControls(false);
			cardLayout.show(slidersPanel, (String)ev.getItem());
		}
		else if (((String)ev.getItem()).equals(getString("adv_brightness_contrast"))) {
			enableModeControls(false);
			cardLayout.show(slidersPanel, (String)ev.getItem());
		}
	}
	
	/**
	 * Turns a settled slider value into corrector commands. It returns early while readColorChain
	 * is loading, while the slider is being dragged, and while a ColorSpinner attached to the
	 * slider reports isChanging; ColorSpinner later calls this method on button release. Positive
	 * values go to one corrector of the pair and negative ones, as magnitudes, to the other:
	 * cyan/red at 40 clears and adjusts redCorrector by 40 and clears cyanCorrector; at -25
	 * cyanCorrector gets 25 and redCorrector is cleared; at 0 both are cleared.
	 */
	@Override
	public void stateChanged(ChangeEvent ev) {
		// frame slider valueChanged listener event.
		
		if (isLoading) {
			return;
		}
		
		if (ev.getSource() instanceof ColorSlider) {
			ColorSlider slider = (ColorSlider)ev.getSource();
			int sliderValue = slider.getValue();
			
			if (slider.getValueIsAdjusting()) {
				return;
			}
			
			// The spinner is found among the slider's change listeners because createSliderPanel
			// registers it there.
			for (ChangeListener listener : slider.getChangeListeners()) {
				if (listener instanceof ColorSpinner) {
					if (((ColorSpinner)listener).isChanging()) {
						return;
					}
				}
			}
			
			// add command based on which slider changed
			if (this.cyanRedSliders.contains(slider)) {
				if (sliderValue > 0) {
					this.redCorrector.removeCommand(true);
					this.redCorrector.adjustAdvanced(true, sliderValue);
					
					this.cyanCorrector.removeCommand(true);
				}
				else if (sliderValue < 0) {
					this.cyanCorrector.removeCommand(true);
					this.cyanCorrector.adjustAdvanced(true, -sliderValue);
					
					this.redCorrector.removeCommand(true);
				}
				else {
					this.redCorrector.removeCommand(true);
					this.cyanCorrector.removeCommand(true);
				}
			}
			else if (this.magentaGreenSliders.contains(slider)) {
				if (sliderValue > 0) {
					this.greenCorrector.removeCommand(true);
					this.greenCorrector.adjustAdvanced(true, sliderValue);
					
					this.magentaCorrector.removeCommand(true);
				}
				else if (sliderValue < 0) {
					this.magentaCorrector.removeCommand(true);
					this.magentaCorrector.adjustAdvanced(true, -sliderValue);
					
					this.greenCorrector.removeCommand(true);
				}
				else {
					this.greenCorrector.removeCommand(true);
					this.magentaCorrector.removeCommand(true);
				}
			}
			else if (this.yellowBlueSliders.contains(slider)) {
				if (sliderValue > 0) {
					this.blueCorrector.removeCommand(true);
					this.blueCorrector.adjustAdvanced(true, sliderValue);
					
					this.yellowCorrector.removeCommand(true);
				}
				else if (sliderValue < 0) {
					this.yellowCorrector.removeCommand(true);
					this.yellowCorrector.adjustAdvanced(true, -sliderValue);
					
					this.blueCorrector.removeCommand(true);
				}
				else {
					this.blueCorrector.removeCommand(true);
					this.yellowCorrector.removeCommand(true);
				}
			}
			
			else if (slider == this.hueSlider) {
				if (sliderValue > 0) {
					this.hueMoreCorrector.removeCommand(true);
					this.hueMoreCorrector.adjustAdvanced(true, sliderValue);
					
					this.hueLessCorrector.removeCommand(true);
				}
				else if (sliderValue < 0) {
					this.hueLessCorrector.removeCommand(true);
					this.hueLessCorrector.adjustAdvanced(true, -sliderValue);
					
					this.hueMoreCorrector.removeCommand(true);
				}
				else {
					this.hueMoreCorrector.removeCommand(true);
					this.hueLessCorrector.removeCommand(true);
				}
			}
			else if (slider == this.saturationSlider) {
				if (sliderValue > 0) {
					this.saturationMoreCorrector.removeCommand(true);
					this.saturationMoreCorrector.adjustAdvanced(true, sliderValue);
					
					this.saturationLessCorrector.removeCommand(true);
				}
				else if (sliderValue < 0) {
					this.saturationLessCorrector.removeCommand(true);
					this.saturationLessCorrector.adjustAdvanced(true, -sliderValue);
					
					this.saturationMoreCorrector.removeCommand(true);
				}
				else {
					this.saturationMoreCorrector.removeCommand(true);
					this.saturationLessCorrector.removeCommand(true);
				}
			}
			
			else if (slider == this.brightnessSlider) {
				if (sliderValue > 0) {
					this.brightnessMoreCorrector.removeCommand(true);
					this.brightnessMoreCorrector.adjustAdvanced(true, sliderValue);
					
					this.brightnessLessCorrector.removeCommand(true);
				}
				else if (sliderValue < 0) {
					this.brightnessLessCorrector.removeCommand(true);
					this.brightnessLessCorrector.adjustAdvanced(true, -sliderValue);
					
					this.brightnessMoreCorrector.removeCommand(true);
				}
				else {
					this.brightnessMoreCorrector.removeCommand(true);
					this.brightnessLessCorrector.removeCommand(true);
				}
			}
			else if (slider == this.contrastSlider) {
				if (sliderValue > 0) {
					this.contrastMoreCorrector.removeCommand(true);
					this.contrastMoreCorrector.adjustAdvanced(true, sliderValue);
					
					this.contrastLessCorrector.removeCommand(true);
				}
				else if (sliderValue < 0) {
					this.contrastLessCorrector.removeCommand(true);
					this.contrastLessCorrector.adjustAdvanced(true, -sliderValue);
					
					this.contrastMoreCorrector.removeCommand(true);
				}
				else {
					this.contrastMoreCorrector.removeCommand(true);
					this.contrastLessCorrector.removeCommand(true);
				}
			}
			
			// Runs after every branch, including for a slider in none of the lists, so the
			// previews redraw from the updated chain.
			this.icor.refreshAllCorrectors();
		}
	}
	
	/**
	 * Zeroes each slider when an image reset is announced; unlike reset it does not call
	 * resetAllCorrectors, leaving the zero branch of stateChanged to clear the commands of each
	 * slider whose change reaches it.
	 */
	@Override
	public void receiveMessage(Object sender, Message msg) {
		if (msg instanceof ResetImageMessage) {
			for (ColorSlider slider : this.sliders) {
				slider.setValue(0);
			}
		}
	}
	
	/**
	 * Sets sliders from the commands of an optimized copy of the chain. The command type picks the
	 * slider and the sign: each slider has one type that puts the step on its positive side and
	 * one on its negative side, e.g. a type 3 command in mode 2 with step 40 sets the cyan/red
	 * midtones slider to -40, and a type 0 in mode 1 with step 15 sets cyan/red shadows to 15.
	 * Unknown types are skipped; if two commands hit one slider the later wins, and sliders
	 * without a command keep their value.
	 */
	private void readColorChain() {
		// Sets the values of all sliders based on the optimized color chain.
		ColorCorrectionChain copy = this.icor.colorChain.getOptimizedCopy();
		
		Iterator<ColorCorrectionCommand> i = copy.getCommandList().iterator();
		while (i.hasNext()) {
			ColorCorrectionCommand cmd = i.next();
			
			// mode 1 = shadows, 2 = midtones, anything else = highlights
			switch (cmd.getType()) {
			case 0:
				if (cmd.getMode() == 1) {
					this.cyanRedShadowsSlider.setValue(cmd.getStep());
				}
				else if (cmd.getMode() == 2) {
					this.cyanRedMidtonesSlider.setValue(cmd.getStep());
				}
				else {
					this.cyanRedHighlightsSlider.setValue(cmd.getStep());
				}
				break;
			case 3:
				if (cmd.getMode() == 1) {
					this.cyanRedShadowsSlider.setValue(-cmd.getStep());
				}
				else if (cmd.getMode() == 2) {
					this.cyanRedMidtonesSlider.setValue(-cmd.getStep());
				}
				else {
					this.cyanRedHighlightsSlider.setValue(-cmd.getStep());
				}
				break;
			case 5:
				if (cmd.getMode() == 1) {
					this.magentaGreenShadowsSlider.setValue(-cmd.getStep());
				}
				else if (cmd.getMode() == 2) {
					this.magentaGreenMidtonesSlider.setValue(-cmd.getStep());
				}
				else {
					this.magentaGreenHighlightsSlider.setValue(-cmd.getStep());
				}
				break;
			case 2:
				if (cmd.getMode() == 1) {
					this.magentaGreenShadowsSlider.setValue(cmd.getStep());
				}
				else if (cmd.getMode() == 2) {
					this.magentaGreenMidtonesSlider.setValue(cmd.getStep());
				}
				else {
					this.magentaGreenHighlightsSlider.setValue(cmd.getStep());
				}
				break;
			case 1:
				if (cmd.getMode() == 1) {
					this.yellowBlueShadowsSlider.setValue(-cmd.getStep());
				}
				else if (cmd.getMode() == 2) {
					this.yellowBlueMidtonesSlider.setValue(-cmd.getStep());
				}
				else {
					this.yellowBlueHighlightsSlider.setValue(-cmd.getStep());
				}
				break;
			case 4:
				if (cmd.getMode() == 1) {
					this.yellowBlueShadowsSlider.setValue(cmd.getStep());
				}
				else if (cmd.getMode() == 2) {
					this.yellowBlueMidtonesSlider.setValue(cmd.getStep());
				}
				else {
					this.yellowBlueHighlightsSlider.setValue(cmd.getStep());
				}
				break;
			
			// Brightness, contrast, saturation and hue ignore the command mode, since each has a
			// single slider.
			case 6:
				this.brightnessSlider.setValue(-cmd.getStep());
				break;
			case 7:
				this.brightnessSlider.setValue(cmd.getStep());
				break;
				
			case 8:
				this.contrastSlider.setValue(-cmd.getStep());
				break;
			case 9:
				this.contrastSlider.setValue(cmd.getStep());
				break;
				
			case 10:
				this.saturationSlider.setValue(-cmd.getStep());
				break;
			case 11:
				this.saturationSlider.setValue(cmd.getStep());
				break;
			
			case 12:
				this.hueSlider.setValue(cmd.getStep());
				break;
			case 13:
				this.hueSlider.setValue(-cmd.getStep());
				break;
				
			default:
			}
		}
	}
	
	/**
	 * Ends an editing session, keeping or undoing the live changes according to saveData, which
	 * accept and cancel set just before calling this. Keeping hands icor itself to the page, not a
	 * copy. Undoing replaces icor.colorChain with a fresh copy of startChain and refreshes the
	 * correctors so the previews match the restored chain. Both paths then drop sourcePage and
	 * clear saveData.
	 */
	final void cleanup() {
		if (saveData) {
			if (sourcePage != null) {
				// hand the corrected data back to the source page.
				sourcePage.setColorCorrectData(icor);
			}
		}
		else {
			// undo any live changes.
			icor.colorChain = startChain.getExactCopy();
			icor.refreshAllCorrectors();
		}
		
		sourcePage = null;
		saveData = false;
	}
	
	/**
	 * Each show takes a new undo snapshot, so cancel returns to the chain as it was when the
	 * window was last shown, not when it was built.
	 */
	@Override
	public void setVisible(boolean visibleVal) {
		if (visibleVal) {
			// update our start chain to the current value for undo.
			startChain = icor.colorChain.getExactCopy();
		}
		
		super.setVisible(visibleVal);
	}
	
	/**
	 * Shows or hides the mode label and the three range buttons; only the color balance mode uses
	 * them.
	 */
	private void enableModeControls(boolean visibleVal) {
		modeLabel.setVisible(visibleVal);
		shadowsRB.setVisible(visibleVal);
		midtonesRB.setVisible(visibleVal);
		highlightsRB.setVisible(visibleVal);
	}
	
	/**
	 * Resets the correctors through icor, then zeroes each slider so the controls match; those
	 * zeroing changes also pass through stateChanged.
	 */
	private void reset() {
		icor.resetAllCorrectors();
		
		for (ColorSlider slider : this.sliders) {
			slider.setValue(0);
		}
	}
	
	/**
	 * saveData must be set before cleanup reads it.
	 */
	public void accept() {
		saveData = true;
		
		cleanup();
		
		this.setVisible(false);
	}
	
	/**
	 * saveData is cleared first so cleanup takes the undo path and restores startChain before the
	 * window hides.
	 */
	public void cancel() {
		saveData = false;
		
		cleanup();
		
		this.setVisible(false);
	}
	
	public void help() {
	}
	
	/**
	 * Looks up localized text for this class by key. Card names are built by joining these results
	 * in createCorrectionPanel and rebuilt the same way in the constructor and itemStateChanged,
	 * so each key must return the same text on every call.
	 */
	final String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}
	
	/**
	 * Creates the fourteen corrector proxies and reads them back from icor.getProxies by position.
	 * The constructor clears the proxy list first, so the positions below follow the order of the
	 * createProxy calls here; reordering the calls without the assignments would hand a field the
	 * wrong corrector.
	 */
	private void createColorCorrectors() {
		icor.createProxy(ICData.UI_CYAN, UIType.UI_NORMAL);
		icor.createProxy(ICData.UI_MAGENTA, UIType.UI_NORMAL);
		icor.createProxy(ICData.UI_YELLOW, UIType.UI_NORMAL);
		
		icor.createProxy(ICData.UI_RED, UIType.UI_NORMAL);
		icor.createProxy(ICData.UI_GREEN, UIType.UI_NORMAL);
		icor.createProxy(ICData.UI_BLUE, UIType.UI_NORMAL);
		
		icor.createProxy(ICData.UI_MORE_CONTRAST, UIType.UI_NORMAL);
		icor.createProxy(ICData.UI_LESS_CONTRAST, UIType.UI_NORMAL);
		
		icor.createProxy(ICData.UI_LIGHTER, UIType.UI_NORMAL);
		icor.createProxy(ICData.UI_DARKER, UIType.UI_NORMAL);
		
		icor.createProxy(ICData.UI_MORE_HUE, UIType.UI_NORMAL);
		icor.createProxy(ICData.UI_LESS_HUE, UIType.UI_NORMAL);
		
		icor.createProxy(ICData.UI_SATURATE, UIType.UI_NORMAL);
		icor.createProxy(ICData.UI_DESATURATE, UIType.UI_NORMAL);
		
		IVisualProxy[] correctors = this.icor.getProxies();
		
		this.cyanCorrector = (ColorCorrector)correctors[0];
		this.magentaCorrector = (ColorCorrector)correctors[1];
		this.yellowCorrector = (ColorCorrector)correctors[2];
		
		this.redCorrector = (ColorCorrector)correctors[3];
		this.greenCorrector = (ColorCorrector)correctors[4];
		this.blueCorrector = (ColorCorrector)correctors[5];
		
		// The contrast pair sits at 6 and 7 and the lighter/darker pair at 8 and 9, ahead of hue
		// and saturation, matching the creation order above rather than the field order.
		this.contrastMoreCorrector = (ColorCorrector)correctors[6];
		this.contrastLessCorrector = (ColorCorrector)correctors[7];
		
		// The lighter proxy becomes brightnessMoreCorrector and the darker one
		// brightnessLessCorrector, so positive brightness slider values lighten.
		this.brightnessMoreCorrector = (ColorCorrector)correctors[8];
		this.brightnessLessCorrector = (ColorCorrector)correctors[9];
		
		this.hueMoreCorrector = (ColorCorrector)correctors[10];
		this.hueLessCorrector = (ColorCorrector)correctors[11];
		
		this.saturationMoreCorrector = (ColorCorrector)correctors[12];
		this.saturationLessCorrector = (ColorCorrector)correctors[13];
	}

	/**
	 * Builds the right side: the original and the current preview proxies, each with a label under
	 * it, then the reset button. These two proxies are created here, after the correctors, and are
	 * placed in the layout directly as components.
	 */
	private JPanel createPreviewPanel() {
		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.PAGE_AXIS));
		rightPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		rightPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
		rightPanel.setAlignmentY(Component.CENTER_ALIGNMENT);
		
		// add the glue to center the previews vertically
		rightPanel.add(Box.createVerticalGlue());
		
		rightPanel.add(wrapAndLabelComponent(this.icor.createProxy(ICData.UI_ORIGINAL, UIType.UI_NORMAL),
												getString("original_adv")));
		rightPanel.add(Box.createVerticalStrut(10));
		
		rightPanel.add(wrapAndLabelComponent(this.icor.createProxy(ICData.UI_CURRENT, UIType.UI_NORMAL),
												getString("current")));
		
		// The button's action goes to actionPerformed, which calls reset.
		this.resetButton = new JButton(getString("reset"));
		this.resetButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		this.resetButton.addActionListener(this);
		this.resetButton.setFocusable(false);
		
		// vertical glue between the controls and the reset button.
		rightPanel.add(Box.createVerticalGlue());
		
		rightPanel.add(this.resetButton);
		rightPanel.add(Box.createVerticalStrut(5));
		
		return rightPanel;
	}
	
	/**
	 * Builds the row with the mode combo, centered between horizontal glue, at a fixed preferred
	 * width of 425.
	 */
	private JPanel createSelectionComboPanel() {
		JPanel selPanel = new JPanel();
		selPanel.setLayout(new BoxLayout(selPanel, BoxLayout.X_AXIS));
		selPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		
		selectionCombo = ToolPanelUI.getGenericComboBox();
		selectionCombo.addItem(getString("adv_color_balance"));
		selectionCombo.addItem(getString("adv_hue_saturation"));
		selectionCombo.addItem(getString("adv_brightness_contrast"));
		// Attached after the items so that the selection made when the first item is added does
		// not reach itemStateChanged, which uses radio buttons that do not exist yet.
		selectionCombo.addItemListener(this);
		selectionCombo.setAlignmentY(Component.CENTER_ALIGNMENT);
		selectionCombo.setFont(currentFont);
		
		ToolPanelUI.sizeComboBox(selectionCombo);
		
		selPanel.add(Box.createHorizontalGlue());
		selPanel.add(selectionCombo);
		selPanel.add(Box.createHorizontalGlue());
		
		// dont want the panel to grow in height based on combo box size change.
		selPanel.setPreferredSize(new Dimension(425, selectionCombo.getPreferredSize().height + 10));
		
		return selPanel;
	}
	
	/**
	 * Builds the mode buttons above a card panel with five slider cards: color balance for each of
	 * the three ranges, hue/saturation, and brightness/contrast. cardLayout is assigned here, so
	 * the constructor's cardLayout.show must come after this call.
	 */
	private JPanel createCorrectionPanel() {
		this.cardLayout = new CardLayout();
		
		JPanel correctionPanel = new JPanel();
		correctionPanel.setLayout(new BoxLayout(correctionPanel, BoxLayout.Y_AXIS));
		correctionPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		
		// Creates the radio buttons and selects midtones; itemStateChanged reads them.
		JPanel controlPanel = createControlPanel();
		
		slidersPanel = new JPanel();
		slidersPanel.setLayout(this.cardLayout);
		
		// The range argument is a fixed English word checked in createColorBalancePanel, while the
		// card name joins the localized color balance and range texts, matching the names
		// itemStateChanged builds.
		slidersPanel.add(createColorBalancePanel("shadows"), getString("adv_color_balance") + getString("shadows"));
		slidersPanel.add(createColorBalancePanel("midtones"), getString("adv_color_balance") + getString("midtones"));
		slidersPanel.add(createColorBalancePanel("highlights"), getString("adv_color_balance") + getString("highlights"));
		
		slidersPanel.add(createHueSaturationPanel(), getString("adv_hue_saturation"));
		
		slidersPanel.add(createBrightnessContrastPanel(), getString("adv_brightness_contrast"));
		
		correctionPanel.add(controlPanel);
		correctionPanel.add(slidersPanel);
		
		return correctionPanel;
	}
	
	/**
	 * Builds one color balance card with three rows, cyan/red, magenta/green and yellow/blue, each
	 * a label row over a -255 to 255 slider row. Each slider joins its color's list, so after the
	 * three calls in createCorrectionPanel every list holds three sliders, and is also stored in
	 * the field for its range. A range other than shadows, midtones or highlights leaves the range
	 * fields unset.
	 */
	private JPanel createColorBalancePanel(String range) {
		JPanel cbPanel = new JPanel();
		cbPanel.setLayout(new BoxLayout(cbPanel, BoxLayout.Y_AXIS));
		
		JLabel modifyLabel;
		
		JPanel cyanRedPanel;
		JPanel cyanRedLabelPanel;
		JLabel cyanRedLabel;
		
		JPanel magentaGreenPanel;
		JPanel magentaGreenLabelPanel;
		JLabel magentaGreenLabel;
		
		JPanel yellowBluePanel;
		JPanel yellowBlueLabelPanel;
		JLabel yellowBlueLabel;

		cyanRedLabelPanel = new JPanel();
		cyanRedLabelPanel.setLayout(new BoxLayout(cyanRedLabelPanel, BoxLayout.X_AXIS));
		
		modifyLabel = new JLabel(getString("modify"));
		modifyLabel.setFont(currentFont);
		modifyLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		cbPanel.add(modifyLabel);
		cbPanel.add(Box.createVerticalStrut(5));
		
		cyanRedLabel = new JLabel(getString("cyan_red"));
		cyanRedLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		cyanRedLabel.setFont(currentFont);
		
		// reserve space for spinner at right side of slider to keep layout
		cyanRedLabelPanel.add(cyanRedLabel);
		// The ColorSpinner made here only serves to measure its preferred width; the rigid area is
		// 10 pixels narrower than that.
		cyanRedLabelPanel.add(Box.createRigidArea(new Dimension(new ColorSpinner(this, 3).
																	getPreferredSize().width - 10, 0)));
		
		cbPanel.add(cyanRedLabelPanel);
		
		// The left color marks the negative end and the right the positive end; stateChanged sends
		// positive values to redCorrector and negative ones to cyanCorrector.
		cyanRedPanel = createSliderPanel(new Color(0, 255, 255), new Color(255, 0, 0),
													-255, 255);
		// Component 0 is the slider because createSliderPanel adds it before the spinner.
		this.cyanRedSliders.add((ColorSlider)cyanRedPanel.getComponent(0));
		
		cbPanel.add(cyanRedPanel);
		
		cbPanel.add(Box.createVerticalStrut(10));
		
		magentaGreenLabelPanel = new JPanel();
		magentaGreenLabelPanel.setLayout(new BoxLayout(magentaGreenLabelPanel, BoxLayout.X_AXIS));
		
		magentaGreenLabel = new JLabel(getString("magenta_green"));
		magentaGreenLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		magentaGreenLabel.setFont(currentFont);
		
		// reserve space for spinner at right side of slider to keep layout
		magentaGreenLabelPanel.add(magentaGreenLabel);
		magentaGreenLabelPanel.add(Box.createRigidArea(new Dimension(new ColorSpinner(this, 3).
																	getPreferredSize().width - 10, 0)));
		cbPanel.add(magentaGreenLabelPanel);
		
		magentaGreenPanel = createSliderPanel(new Color(255, 0, 255), new Color(0, 255, 0),
													-255, 255);
		this.magentaGreenSliders.add((ColorSlider)magentaGreenPanel.getComponent(0));
		
		cbPanel.add(magentaGreenPanel);
		
		cbPanel.add(Box.createVerticalStrut(10));
		
		yellowBlueLabelPanel = new JPanel();
		yellowBlueLabelPanel.setLayout(new BoxLayout(yellowBlueLabelPanel, BoxLayout.X_AXIS));
		
		yellowBlueLabel = new JLabel(getString("yellow_blue"));
		yellowBlueLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		yellowBlueLabel.setFont(currentFont);
		
		// reserve space for spinner at right side of slider to keep layout
		yellowBlueLabelPanel.add(yellowBlueLabel);
		yellowBlueLabelPanel.add(Box.createRigidArea(new Dimension(new ColorSpinner(this, 3).
																	getPreferredSize().width - 10, 0)));
		cbPanel.add(yellowBlueLabelPanel);
		
		yellowBluePanel = createSliderPanel(new Color(255, 255, 0), new Color(0, 0, 255),
													-255, 255);
		this.yellowBlueSliders.add((ColorSlider)yellowBluePanel.getComponent(0));
		
		cbPanel.add(yellowBluePanel);

		cbPanel.add(Box.createVerticalGlue());
		
		// keep the sliders of this range in fields for readColorChain.
		if (range.equals("shadows")) {
			this.cyanRedShadowsSlider = (ColorSlider)cyanRedPanel.getComponent(0);
			
			this.magentaGreenShadowsSlider = (ColorSlider)magentaGreenPanel.getComponent(0);
			
			this.yellowBlueShadowsSlider = (ColorSlider)yellowBluePanel.getComponent(0);
		}
		else if (range.equals("midtones")) {
			this.cyanRedMidtonesSlider = (ColorSlider)cyanRedPanel.getComponent(0);
			
			this.magentaGreenMidtonesSlider = (ColorSlider)magentaGreenPanel.getComponent(0);
			
			this.yellowBlueMidtonesSlider = (ColorSlider)yellowBluePanel.getComponent(0);
		}
		else if (range.equals("highlights")) {	
			this.cyanRedHighlightsSlider = (ColorSlider)cyanRedPanel.getComponent(0);
		
			this.magentaGreenHighlightsSlider = (ColorSlider)magentaGreenPanel.getComponent(0);
			
			this.yellowBlueHighlightsSlider = (ColorSlider)yellowBluePanel.getComponent(0);
		}
		
		return cbPanel;
	}
	
	/**
	 * Builds the hue/saturation card: a hue slider from -180 to 180 drawn with a spectrum
	 * gradient, and a saturation slider from -255 to 255 running from gray to red.
	 */
	private JPanel createHueSaturationPanel() {
		JPanel hsPanel = new JPanel();
		hsPanel.setLayout(new BoxLayout(hsPanel, BoxLayout.Y_AXIS));
		
		JLabel modifyLabel;
		JPanel hueLabelPanel;
		JLabel hueLabel;
		JPanel hsHuePanel;
		JPanel hueSatLabelPanel;
		JLabel satLabel;
		JPanel hsSatPanel;
		
		
		hueLabelPanel = new JPanel();
		hueLabelPanel.setLayout(new BoxLayout(hueLabelPanel, BoxLayout.X_AXIS));
		
		modifyLabel = new JLabel(getString("modify"));
		modifyLabel.setFont(currentFont);
		modifyLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		hsPanel.add(modifyLabel);
		hsPanel.add(Box.createVerticalStrut(5));
		
		hueLabel = new JLabel(getString("hue"));
		hueLabel.setFont(currentFont);
		hueLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		// reserve space for spinner at right side of slider to keep layout
		hueLabelPanel.add(hueLabel);
		hueLabelPanel.add(Box.createRigidArea(new Dimension(new ColorSpinner(this, 3).
																getPreferredSize().width - 10, 0)));
		hsPanel.add(hueLabelPanel);
		
		hsHuePanel = createSpectrumSliderPanel(new Color(255, 0, 255), new Color(255, 255, 0),
													Color.RED, -180, 180);
		this.hueSlider = (ColorSlider)hsHuePanel.getComponent(0);
		
		hsPanel.add(hsHuePanel);
		
		hsPanel.add(Box.createVerticalStrut(10));
		
		hueSatLabelPanel = new JPanel();
		hueSatLabelPanel.setLayout(new BoxLayout(hueSatLabelPanel, BoxLayout.X_AXIS));
		
		satLabel = new JLabel(getString("saturation"));
		satLabel.setFont(currentFont);
		satLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		// reserve space for spinner at right side of slider to keep layout
		hueSatLabelPanel.add(satLabel);
		hueSatLabelPanel.add(Box.createRigidArea(new Dimension(new ColorSpinner(this, 3).
																	getPreferredSize().width - 10, 0)));
		hsPanel.add(hueSatLabelPanel);
		
		hsSatPanel = createSliderPanel(Color.GRAY, Color.RED, -255, 255);
		this.saturationSlider = (ColorSlider)hsSatPanel.getComponent(0);
		
		hsPanel.add(hsSatPanel);
		hsPanel.add(Box.createVerticalGlue());
		
		return hsPanel;
	}
	
	/**
	 * Builds the brightness/contrast card; brightness spans -255 to 255 and contrast only -100 to
	 * 100, and createSliderPanel gives each spinner the same bounds as its slider.
	 */
	private JPanel createBrightnessContrastPanel() {
		JPanel bcPanel = new JPanel();
		bcPanel.setLayout(new BoxLayout(bcPanel, BoxLayout.Y_AXIS));
		
		JLabel modifyLabel;
		
		JPanel brightnessLabelPanel;
		JLabel brightnessLabel;
		JPanel brightnessPanel;
		
		JPanel contrastLabelPanel;
		JLabel contrastLabel;
		JPanel contrastPanel;
		
		brightnessLabelPanel = new JPanel();
		brightnessLabelPanel.setLayout(new BoxLayout(brightnessLabelPanel, BoxLayout.X_AXIS));
		
		modifyLabel = new JLabel(getString("modify"));
		modifyLabel.setFont(currentFont);
		modifyLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		bcPanel.add(modifyLabel);
		bcPanel.add(Box.createVerticalStrut(5));
		
		brightnessLabel = new JLabel(getString("brightness"));
		brightnessLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		brightnessLabel.setFont(currentFont);
		
		// reserve space for spinner at right side of slider to keep layout
		brightnessLabelPanel.add(brightnessLabel);
		brightnessLabelPanel.add(Box.createRigidArea(new Dimension(new ColorSpinner(this, 3).
																	getPreferredSize().width - 10, 0)));
		bcPanel.add(brightnessLabelPanel);
		
		brightnessPanel = createSliderPanel(Color.BLACK, Color.WHITE, -255, 255);
		this.brightnessSlider = (ColorSlider)brightnessPanel.getComponent(0);
		
		bcPanel.add(brightnessPanel);
		
		bcPanel.add(Box.createVerticalStrut(10));
		
		contrastLabelPanel = new JPanel();
		contrastLabelPanel.setLayout(new BoxLayout(contrastLabelPanel, BoxLayout.X_AXIS));
		
		contrastLabel = new JLabel(getString("contrast"));
		contrastLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		contrastLabel.setFont(currentFont);
		
		// reserve space for spinner at right side of slider to keep layout
		contrastLabelPanel.add(contrastLabel);
		contrastLabelPanel.add(Box.createRigidArea(new Dimension(new ColorSpinner(this, 3).
																	getPreferredSize().width - 10, 0)));
		
		bcPanel.add(contrastLabelPanel);
		
		contrastPanel = createSliderPanel(Color.DARK_GRAY, Color.WHITE, -100, 100);
		this.contrastSlider = (ColorSlider)contrastPanel.getComponent(0);
		
		bcPanel.add(contrastPanel);
		bcPanel.add(Box.createVerticalGlue());
		
		return bcPanel;
	}
	
	/**
	 * Pairs a slider with a numeric spinner of the same range. Each is a ChangeListener of the
	 * other, which keeps them in step and lets each side find the other: stateChanged looks
	 * through the slider's listeners for the spinner to check isChanging, and ColorSpinner looks
	 * through its own listeners for the slider.
	 */
	private JPanel createSliderPanel(Color leftColor, Color rightColor, int min, int max) {
		JPanel spPanel = new JPanel();
		spPanel.setLayout(new BoxLayout(spPanel, BoxLayout.X_AXIS));
		
		// spinner and slider listen to each other to stay in sync.
		ColorSpinner cSpinner = new ColorSpinner(this, 3);
		cSpinner.setMinimum(min);
		cSpinner.setMaximum(max);
		
		ColorSlider colorSlider = createColorSlider(leftColor, rightColor, min, max);
		cSpinner.addChangeListener(colorSlider);
		colorSlider.addChangeListener(cSpinner);
		
		// Capping the spinner at its preferred size keeps BoxLayout from stretching it, so extra
		// width goes to the slider.
		cSpinner.setMaximumSize(cSpinner.getPreferredSize());
		
		spPanel.add(colorSlider);
		spPanel.add(cSpinner);
		
		return spPanel;
	}
	
	/**
	 * Same as createSliderPanel, except that the slider is also switched to a spectrum gradient
	 * built from spectrumColor.
	 */
	private JPanel createSpectrumSliderPanel
	(Color leftColor, Color rightColor, Color spectrumColor, int min, int max) {
		
		JPanel spPanel = new JPanel();
		spPanel.setLayout(new BoxLayout(spPanel, BoxLayout.X_AXIS));
		
		// spinner and slider listen to each other to stay in sync.
		ColorSpinner cSpinner = new ColorSpinner(this, 3);
		cSpinner.setMinimum(min);
		cSpinner.setMaximum(max);
		
		ColorSlider colorSlider = createColorSlider(leftColor, rightColor, min, max);
		colorSlider.useSpectrumGradient(true);
		colorSlider.createSpectrumGradient(spectrumColor);
		cSpinner.addChangeListener(colorSlider);
		colorSlider.addChangeListener(cSpinner);
		
		cSpinner.setMaximumSize(cSpinner.getPreferredSize());
		
		spPanel.add(colorSlider);
		spPanel.add(cSpinner);
		
		return spPanel;
	}
	
	/**
	 * Every slider factory goes through here: the slider gets this window as change listener and
	 * is recorded in sliders, so reset and receiveMessage can zero it.
	 */
	private ColorSlider createColorSlider(Color leftColor, Color rightColor,
												int min, int max) {
		ColorSlider colorSlider = new ColorSlider(0, min, max, 0);
		colorSlider.setOpaque(false);
		
		colorSlider.useRectangleTrack();
		colorSlider.createPrimaryGradient(leftColor, rightColor);
		
		colorSlider.setFocusable(false);
		
		colorSlider.addChangeListener(this);
		
		this.sliders.add(colorSlider);
		
		return colorSlider;
	}
	
	/**
	 * Builds the mode area: a label over three radio buttons for shadows, midtones and highlights.
	 * The ButtonGroup keeps exactly one button selected, clicks go to a ModeChangeListener, and
	 * midtones starts selected to match the card the constructor shows.
	 */
	private JPanel createControlPanel() {
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.X_AXIS));
		
		JPanel labelPanel;
		JPanel pad;
		JPanel buttonPanel;
		JPanel buttonPanelInner;
		
		labelPanel = new JPanel(); 
		labelPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 5, 0));
		labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
		
		buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		
		pad = new JPanel(); 
		pad.setLayout(new BoxLayout(pad, BoxLayout.Y_AXIS));
		
		buttonPanelInner = new JPanel();
		buttonPanelInner.setLayout(new BoxLayout(buttonPanelInner, BoxLayout.Y_AXIS));
		
		this.modeLabel = new JLabel(getString("mode"));
		this.modeLabel.setFont(currentFont);
		
		this.shadowsRB = new JRadioButton(getString("shadows"));
		this.shadowsRB.setFocusable(false);
		this.shadowsRB.setFont(currentFont);
		
		this.midtonesRB = new JRadioButton(getString("midtones"));
		this.midtonesRB.setFocusable(false);
		this.midtonesRB.setFont(currentFont);
		
		this.highlightsRB = new JRadioButton(getString("highlights"));
		this.highlightsRB.setFocusable(false);
		this.highlightsRB.setFont(currentFont);
		
		ButtonGroup rbGroup = new ButtonGroup();
		rbGroup.add(this.shadowsRB);
		rbGroup.add(this.midtonesRB);
		rbGroup.add(this.highlightsRB);
		
		ModeChangeListener mcl = new ModeChangeListener(this);
		this.shadowsRB.addActionListener(mcl);
		this.midtonesRB.addActionListener(mcl);
		this.highlightsRB.addActionListener(mcl);
		
		labelPanel.add(this.modeLabel);
		
		buttonPanel.add(this.shadowsRB);
		buttonPanel.add(this.midtonesRB);
		buttonPanel.add(this.highlightsRB);
		
		buttonPanelInner.add(labelPanel);
		buttonPanelInner.add(buttonPanel);
		
		// zero-width spacer as tall as the mode controls
		pad.setPreferredSize(new Dimension(0, buttonPanelInner.getPreferredSize().height));
		
		controlPanel.add(pad);
		controlPanel.add(buttonPanelInner);
		
		this.midtonesRB.setSelected(true);
		
		return controlPanel;
	}
	
	private JPanel wrapAndLabelComponent(Component comp, String label) {
		// this method creates a label with label text and puts it under a 
		// provided component and returns a toplevel panel with both on it.
		
		JPanel wrapper = new JPanel();
		wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.Y_AXIS));
		wrapper.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		wrapper.setAlignmentX(Component.CENTER_ALIGNMENT);
		wrapper.setAlignmentY(Component.CENTER_ALIGNMENT);
		wrapper.setOpaque(false);
		
		wrapper.add(comp);
		
		JLabel wrapLabel = new JLabel(label);
		wrapLabel.setFont(currentFont);
		// Copying comp's x alignment keeps BoxLayout from offsetting the label against the
		// component above it.
		wrapLabel.setAlignmentX(comp.getAlignmentX());
		wrapLabel.setOpaque(true);
		wrapLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		
		// The opaque label gets a LabelMouseHandler that is given the wrapped component.
		wrapLabel.addMouseListener(new LabelMouseHandler(this, comp));
		
		wrapper.add(wrapLabel);
		wrapper.setSize(wrapper.getPreferredSize());
		
		return wrapper;
	}
}
