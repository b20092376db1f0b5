/*
 * A singleton wizard step made of two numbered substeps. The first is a button that opens the
 * printer's native media options for the current media, on a background worker. The second is a
 * combo box listing the current media's page sizes. The step listens to the media, mode and page
 * size update managers. A media change refills the combo, a page size change selects it in the
 * combo, and a combo selection is pushed back to PageSizeUpdateManager. The shared fields
 * optionsButton and pageSizeCombo are created by the substep constructors, so they exist only
 * after initUI has run.
 */
package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

import net.jcip.annotations.GuardedBy;

import onyx.core.printer.SPPrinter;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.jnit.NativeException;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.ActivePageSizeTopic;
import onyx.mediamanager.helptopics.MediaOptionsTopic;
import onyx.mediamanager.updates.IMediaUpdateListener;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.updates.PageSizeUpdateListener;
import onyx.mediamanager.updates.PageSizeUpdateManager;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.PageSize;

public class PrinterSettingsStep extends BasicStep implements IMediaUpdateListener, IModeUpdateListener,
		PageSizeUpdateListener {

	/**
	 * Package-visible because the inner step constructors assign it on the outer instance; it is
	 * null until initUI builds the substeps.
	 */
	JButton optionsButton;
	JComboBox<PageSize> pageSizeCombo;
	/**
	 * Last media received from MediaUpdateManager; both the options button worker and
	 * updatePageSizes read it.
	 */
	IMedia media;
	/**
	 * Used only to build the status panel entries.
	 */
	private IMode mode;
	private PageSize pageSize;

	private ActivePageSizeStep activePageSizeStep;

	//the static instance
	@GuardedBy("PrinterSettingsStep.class")
	private static PrinterSettingsStep instance = null;

	/**
	 * Gets the singleton instance of this class.
	 */
	public synchronized static PrinterSettingsStep getInstance(IWizard wizard) {
		// Only the first call constructs and builds the UI; later calls just swap in the new
		// wizard. Because the method locks the class, two concurrent first calls cannot register
		// two instances with the managers.
		if (instance == null) {
			instance = new PrinterSettingsStep(wizard);
			instance.initUI();
		}
		else
			instance.wizard = wizard;

		return instance;
	}

	/**
	 * Private constructor because this class is a singleton. Accessed through <code>getInstance()</code>.
	 */
	private PrinterSettingsStep(IWizard wizard) {
		super(wizard, null);
		// getInstance calls initUI straight after this constructor, which creates the combo and
		// substep that the media and page size handlers use.
		MediaUpdateManager.addListener(this);
		ModeUpdateManager.addListener(this);
		PageSizeUpdateManager.addListener(this);
	}

	private void initUI() {
		// Clearing first keeps anything the base class already put in these lists out of the
		// rebuilt step.
		focusableComponents.clear();
		steps.clear();

		//add substeps
		steps.add(new PrinterMediaOptionsStep(this));
		activePageSizeStep = new ActivePageSizeStep(this);
		steps.add(activePageSizeStep);

		topics.clear();
		topics.add(new MediaOptionsTopic());
		topics.add(new ActivePageSizeTopic());

		//construct the step ui
		stepUI = new TransPanel(new StackedBorderLayout(5, 5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 20, 15));
		// Each substep's panel is stacked at North in list order, so media options (panel 1)
		// appear above the page size chooser (panel 2).
		for (IStep step : steps) {
			stepUI.add(step.getUI(), "North");
			focusableComponents.addAll(step.getFocusableComponents());
		}
	}

	@Override
	public String getHeadline() {
		return getString("printer_settings_headline");
	}

	@Override
	public String getName() {
		return getString("printer_settings_title");
	}

	@Override
	public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
		return StatusPanelCreator.createStatusPanels(mode);
	}

	@Override
	public StepState getState() {
		// The parent step counts as done as soon as it has been visited, whatever its substeps
		// hold.
		if (isVisited())
			return StepState.COMPLETED;
		return StepState.INCOMPLETE;
	}

	/**
	 * Returns true only when the native call succeeds. A null printer or media, media without a
	 * group, or a NativeException all give false. The group is required because the name passed on
	 * includes it.
	 */
	final boolean openPrinterSettings(IPrinter printer, IMedia media) {
		if (printer != null && media != null) {
			if (media.getMediaGroup() == null)
				return false;
			String mediaName = media.getNameWithMediaGroup();
			try {
				SPPrinter.openMediaOptions(printer.getName(), mediaName);
				return true;
			}
			catch (NativeException ne) {
				return false;
			}
		}

		return false;
	}

	final String getString(String string) {
		return StepUtils.getString(string);
	}

	@Override
	public void processMediaChange(Object sourceObject, IMedia anIMedia) {
		// Stored before the refill because updatePageSizes reads this field.
		media = anIMedia;
		activePageSizeStep.updatePageSizes();
	}

	@Override
	public void processModeChange(Object sourceObject, IMode anIMode) {
		if (mode == anIMode)
			return;
		mode = anIMode;
	}

	@Override
	public void processPageSizeChange(Object sourceObject, PageSize aPageSize) {
		// pageSize is stored before the combo is set, so a notification that comes back with the
		// same object stops here instead of looping.
		if (pageSize == aPageSize)
			return;

		pageSize = aPageSize;
		// Selecting the item fires the combo's action listener, which recomputes both step states.
		pageSizeCombo.setSelectedItem(aPageSize);
	}

	class PrinterMediaOptionsStep extends BasicStep {
		PrinterMediaOptionsStep(final PrinterSettingsStep pwStep) {
			super(pwStep.wizard, pwStep);

			String description = pwStep.getString("media_options_description");
			//create the label panel
			StepProgressPanel labelPanel = new StepProgressPanel(1, description);
			labelPanel.setState(StepProgressPanel.State.COMPLETE);

			pwStep.optionsButton = new JButton(pwStep.getString("media_options"));
			pwStep.optionsButton.setOpaque(false);
			focusableComponents.add(pwStep.optionsButton);
			pwStep.optionsButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Disabled until done() runs, so repeated clicks cannot start several native
					// dialogs at once.
					pwStep.optionsButton.setEnabled(false);

					new SwingWorker<Boolean, Object>() {
						@Override
						public Boolean doInBackground() {
							// Runs off the event thread so the native dialog call does not freeze
							// the UI.
							setBusy(true);
							openPrinterSettings(MediaManagerApp.getActivePrinter(), pwStep.media);

							return true;
						}

						@Override
						protected void done() {
							// SwingWorker calls done() on the event thread after doInBackground
							// ends, even if it threw, so busy and the button are always restored.
							setBusy(false);
							pwStep.optionsButton.setEnabled(true);
						}
					}.execute();
				}
			});

			labelPanel.add(pwStep.optionsButton, "NorthCenter");
			stepUI = labelPanel;
		}

		/* (non-Javadoc)
		 * @see onyx.mediamanager.wizard.IStep#getHeadline()
		 */
		@Override
		public String getHeadline() {
			return StepDefinition.PRINTER_SETTINGS_STEP.getDescription();
		}

		/* (non-Javadoc)
		 * @see onyx.mediamanager.wizard.IStep#getName()
		 */
		@Override
		public String getName() {
			return StepDefinition.PRINTER_SETTINGS_STEP.getName();
		}

		/* (non-Javadoc)
		 * @see onyx.mediamanager.wizard.IStep#getState()
		 */
		@Override
		public StepState getState() {
			// Completion follows the page size combo, so this substep is complete only once a page
			// size is selected.
			if (pageSizeCombo.getSelectedItem() != null)
				return StepState.COMPLETED;
			return StepState.INCOMPLETE;
		}
	}

	class ActivePageSizeStep extends BasicStep {
		ActivePageSizeStep(final PrinterSettingsStep pwStep) {
			super(pwStep.wizard, pwStep);

			String description = pwStep.getString("active_page_size_description");
			//create the label panel
			StepProgressPanel labelPanel = new StepProgressPanel(2, description);
			labelPanel.setState(StepProgressPanel.State.COMPLETE);

			//add the page sizes combo box
			pwStep.pageSizeCombo = new JComboBox<PageSize>();

			pwStep.pageSizeCombo.setOpaque(false);
			focusableComponents.add(pwStep.pageSizeCombo);
			pwStep.pageSizeCombo.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The selection is null while the combo is empty, for example after
					// removeAllItems. Both states are still recomputed so the display reflects the
					// empty list.
					PageSize pagesize = (PageSize) pwStep.pageSizeCombo.getSelectedItem();
					if (pagesize != null) {
						PageSizeUpdateManager.setPageSize(this, pagesize);
					}
					setState(getState());
					pwStep.setState(pwStep.getState());
				}
			});

			labelPanel.add(new JLabel(pwStep.getString("active_page_size_colon")), "North");
			labelPanel.add(pwStep.pageSizeCombo, "North");
			stepUI = labelPanel;
		}

		public void updatePageSizes() {
			// Clearing drops the selection. In Swing's default model, the first item added to an
			// empty combo becomes selected and fires the listener, which publishes that page size.
			// With null media the combo stays empty.
			pageSizeCombo.removeAllItems();
			if (media != null) {
				Collection<PageSize> pagesizes = media.getPageSizes();
				for (PageSize ps : pagesizes) {
					pageSizeCombo.addItem(ps);
				}
			}
		}

		/* (non-Javadoc)
		 * @see onyx.mediamanager.wizard.IStep#getHeadline()
		 */
		@Override
		public String getHeadline() {
			return getString("active_page_size_description");
		}

		/* (non-Javadoc)
		 * @see onyx.mediamanager.wizard.IStep#getName()
		 */
		@Override
		public String getName() {
			return getString("active_page_size");
		}

		/* (non-Javadoc)
		 * @see onyx.mediamanager.wizard.IStep#getState()
		 */
		@Override
		public StepState getState() {
			if (pageSizeCombo.getSelectedItem() != null)
				return StepState.COMPLETED;
			return StepState.INCOMPLETE;
		}
	}

}
