package onyx.mediamanager.steps;

import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;

import onyx.core.printer.OEMNamedColorManager;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;

/**
 * Optional step that builds the spot color extension table (SCET).
 */
class ICCSwatchStep$CreateSCTableStep extends BasicStep {
	
    StepProgressPanel createTablePanel;
    GenericComboBox<String> engineCombo;
    private JButton buildButton;
    OEMNamedColorManager namedColorManager;
    private static final String SCET_NAME = "HP Professional PANTONE Emulation";
    private static final String SCET_EXT = ".NmClr";
    IModeData scet;
	final ICCSwatchStep owner;
	
	public ICCSwatchStep$CreateSCTableStep(ICCSwatchStep owner) {
    	super(owner.wizard, owner);
    	this.owner = owner;
        String label = owner.getString("create_sc_table");
        createTablePanel = new StepProgressPanel(-1, label, label, label);
		createTablePanel.setOptional(true, null);
        createTablePanel.setOpaque(false);
        engineCombo = new GenericComboBox<String>();
        focusableComponents.add(engineCombo);
        buildButton = new JButton(owner.getString("build_table"));
        buildButton.addActionListener(new ICCSwatchStep$CreateSCTableStep$1(this, owner));
        createTablePanel.addTop(engineCombo);
        createTablePanel.addTop(buildButton);
        createTablePanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));
        stepUI = createTablePanel;
	}
    
    /**
     * This will get the scet if it exists. It only exists if it has already been created.
     * @return the NamedColorTable ModeData component. 
     */
    public IModeData getSCT() {
    	return scet;
    }
	
    public String getHeadline() {
		return owner.getString("sc_extension_table");
	}
	public String getName() {
		return owner.getString("sc_extension_table");
	}
	public ArrayList<ITopic> getTopics() {
		return new ArrayList<ITopic>(topics);
	}
	
	/**
	 * This means an ICC is selected, not that the components are enabled.
	 */
	public boolean isEnabled() {
        if(owner.chooseICCStep.getCMS() != null) {
        	return true;
        }
        return false;
	}
	public void enableComponents(boolean state) {
		engineCombo.setEnabled(state);
		buildButton.setEnabled(state);
		createTablePanel.setEnabled(state);
	}

	/**
	 * This sets the mode that will be used to create the scet.
	 * @param m represents the selected mode.
	 */
	public void setMode(IMode m) {
		IPrinter p;
		if(m != null) {
			// This assumes the mode has media, a media group and a printer; a null in that chain
			// throws.
			p = m.getMedia().getMediaGroup().getPrinter();
				namedColorManager = new OEMNamedColorManager(p);
				// The engine list is rebuilt on every mode change. The step is hidden entirely
				// when the printer has no named color engines.
				engineCombo.removeAllItems();
				if(namedColorManager.hasNamedColorEngines()) {
					for(String engine: namedColorManager.getNamedColorEngines()) {
						 engineCombo.addItem(engine);
					}
					getUI().setVisible(true);
				} else {
					getUI().setVisible(false);
				}
		}
	}
}
