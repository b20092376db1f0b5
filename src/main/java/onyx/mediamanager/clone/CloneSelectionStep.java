package onyx.mediamanager.clone;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.mediamanager.helptopics.CloneSelectionAllModesTopic;
import onyx.mediamanager.helptopics.CloneSelectionTopic;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMode;

/**
 * This is the step in the clone wizard where a list of the available modes is
 * displayed and one is chosen.
 */
@LanguageResourceKey("mediamanager/clone")
public class CloneSelectionStep extends BasicStep {

	/** List of modes already printed */
	protected Collection<PrintableMode> printedModes = new LinkedList<PrintableMode>();

	/** List of modes in currently loaded media */
	protected JList<PrintableMode> mediaList;

	/** Checkbox used to try to clone ALL modes, not just the selected one */
	protected JCheckBox allModesCheck;

	/**
	 * Constructor
	 * 
	 * @param wizard An IWizard used to update the state
	 * @param modes The Collection of PrintableMode objects to select from
	 */
	public CloneSelectionStep(IWizard wizard, Collection<PrintableMode> modes) {
		super(wizard, null);

		// printedModes keeps its own copy of the given modes. The JList below uses a separate
		// Vector, so the two are independent of each other.
		printedModes.addAll(modes);

		stepUI = new TransPanel(new StackedBorderLayout(5, 5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(30, 40, 40, 40));
		stepUI.add(new JLabel(getString("media_to_clone")), BorderLayout.NORTH);

		mediaList = new JList<PrintableMode>(new Vector<PrintableMode>(modes));
		mediaList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mediaList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// The state is updated only once the selection has settled, not during a mouse
				// drag.
				if (!e.getValueIsAdjusting())
					setState(getState());
			}
		});

		JScrollPane scroller = new JScrollPane();
		scroller.setViewportView(mediaList);
		Dimension size = scroller.getPreferredSize();
		// The scroller is fixed at 100 pixels high and its preferred width is kept, so a long list
		// scrolls instead of growing the step.
		size.height = 100;
		scroller.setPreferredSize(size);
		scroller.setMaximumSize(size);
		scroller.setMinimumSize(size);

		stepUI.add(scroller, BorderLayout.NORTH);

		allModesCheck = new JCheckBox(getString("clone_all_modes"));
		stepUI.add(allModesCheck, BorderLayout.NORTH);

		topics.add(new CloneSelectionTopic());
		topics.add(new CloneSelectionAllModesTopic());
	}

	private String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
     }
	
	/**
	 * Returns the UI's headline which will appear near the upper right corner
	 * of the wizard UI
	 * 
	 * @return the UI's headline
	 */
	@Override
	public String getHeadline() {
		return getString("selection_step_headline");
	}

	/**
	 * Returns the UI's step name which will appear in the list in the upper
	 * left corner of the wizard UI
	 * 
	 * @return the UI's step name
	 */
	@Override
	public String getName() {
		return getString("selection_step_title");
	}

	/**
	 * Returns the step's state based on the status of the input forms
	 * 
	 * @return COMPLETED if the input forms appear to be complete and valid,
	 *         INCOMPLETE otherwise
	 */
	@Override
	public StepState getState() {
		return (!mediaList.isSelectionEmpty()) ? StepState.COMPLETED : StepState.INCOMPLETE;
	}

	/**
	 * Checks for any error conditions. If they all succeed, returns 'true'.
	 * Otherwise, pops up an error dialog and returns 'false'.
	 * 
	 * @return success
	 */
	@Override
	public boolean saveChanges() {
		IMode mode = getCloneMode();

		if (mode == null) {
			new MessageDialog(getString("clone_mode_missing"), null, MessageDialog.ERROR_MESSAGE, true, false).showDialog(true);
			return false;
		}

		return true;
	}

	/**
	 * Returns the mode for cloning
	 * 
	 * @return the chosen mode
	 */
	public IMode getCloneMode() {
		// Returns null when nothing is selected; saveChanges treats that as an error.
		if (mediaList != null) {
			PrintableMode printable = mediaList.getSelectedValue();
			if (printable != null)
				return printable.getMode();
		}
		return null;
	}

	/**
	 * Returns whether or not this should attempt to clone ALL modes in the
	 * original media.
	 * 
	 * @return true if attempting to clone all modes
	 */
	public boolean getDoAllModes() {
		return allModesCheck.isSelected();
	}
}
