package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Icon;

import net.jcip.annotations.GuardedBy;

import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MainMenuButtonInfo;
import onyx.mediamanager.MainMenuPanel;
import onyx.mediamanager.wizard.AbstractWizard;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;

/** Represents the composite step for reports */
public class ReportsStep extends BasicStep implements ActionListener {
	private static final String GAMUT_REPORT = "GAMUT_REPORT";
	private static final String MEDIA_ANALYZER = "MEDIA_ANALYZER";
	private static final String MEDIA_GRADING = "MEDIA_GRADING";
	private static final String WORKFLOW_EDITOR = "WORKFLOW_EDITOR";

	private MainMenuButtonInfo gamutReportButton;
	private MainMenuButtonInfo mediaAnalyzerButton;
	private MainMenuButtonInfo workflowEditorButton;
	private IStep gamutReportStep;
	private IStep mediaAnalyzerStep;
	private IStep mediaGradingStep;
	private IStep workflowEditorStep;
	private ArrayList<IStep> substeps;

	//the static instance
	@GuardedBy("ReportsStep.class")
	private static ReportsStep instance = null;

	//whether the server supports proofing
	private boolean proofingEnabled = true;

	/**
	 * Gets the singleton instance of this class.
	 */
	public synchronized static ReportsStep getInstance(IWizard wizard) {
		if (instance == null) {
			instance = new ReportsStep(wizard, null);
			instance.initUI();
		}
		else
			instance.wizard = wizard;

		return instance;
	}

	/**
	 * Private constructor because this class is a singleton. Accessed through <code>getInstance()</code>.
	 */
	private ReportsStep(IWizard wizard, IStep parentStep) {
		// The license check runs once, when the singleton is built. Later changes to the server
		// feature are not picked up.
		super(wizard, parentStep);

		//proofing license
		proofingEnabled = OnyxSecurityManager.getProvider()
				.isServerFeatureSupported(Definitions.ServerFeature.SERVERFEATURE_PROOF);
	}

	private void initUI() {
		topics.clear();

		//gather custom ui
		gamutReportStep = GamutReportStep.getInstance(wizard, this);
		mediaAnalyzerStep = MediaAnalyzerStep.getInstance(wizard, this);
		workflowEditorStep = WorkflowEditorStep.getInstance(wizard, this);
		mediaGradingStep = MediaGradingStep.getInstance(wizard, this);
		workflowEditorStep = WorkflowEditorStep.getInstance(wizard, this);

		substeps = new ArrayList<IStep>();
		substeps.add(gamutReportStep);
		// Without the proofing feature, the media analyzer is left out of both the substep list
		// and the menu, although its step object is still created.
		if (proofingEnabled)
			substeps.add(mediaAnalyzerStep);
		substeps.add(mediaGradingStep);
		substeps.add(workflowEditorStep);

		// Media grading is a substep but gets no menu button here, so the MEDIA_GRADING command
		// can only come from some other source.
		ArrayList<MainMenuButtonInfo> mainMenuButttons = new ArrayList<MainMenuButtonInfo>();

		gamutReportButton = new MainMenuButtonInfo(gamutReportStep.getLargeIcon(), gamutReportStep.getName(),
				GAMUT_REPORT);
		mediaAnalyzerButton = new MainMenuButtonInfo(mediaAnalyzerStep.getLargeIcon(), mediaAnalyzerStep.getName(),
				MEDIA_ANALYZER);
		workflowEditorButton = new MainMenuButtonInfo(workflowEditorStep.getLargeIcon(), workflowEditorStep.getName(),
				WORKFLOW_EDITOR);

		mainMenuButttons.add(gamutReportButton);
		if (proofingEnabled)
			mainMenuButttons.add(mediaAnalyzerButton);
		mainMenuButttons.add(workflowEditorButton);

		// getName, getHeadline and getLargeIcon are read once here, so the panel keeps the strings
		// and icon it was built with.
		stepUI = new MainMenuPanel(mainMenuButttons, getName(), getHeadline(), getLargeIcon(), this);
	}

	/**
	 * Returns the name of this <code>Step</code> (localized)
	 * @return the name of this <code>Step</code> (localized)
	 */
	@Override
	public String getName() {
		return StepUtils.getString("reports_and_tools");
	}

	/**
	 * Returns the short name of this <code>Step</code> (localized).
	 * @return the short name of this <code>Step</code> (localized).  If no short
	 * name is defined, returns <code>name</code>.
	 * @see #getName()
	 */
	@Override
	public String getShortName() {
		return StepUtils.getString("reports_and_tools_short");
	}

	/**
	 * Returns the headline of this <code>Step</code> (localized)
	 * @return the headline of this <code>Step</code> (localized)
	 */
	@Override
	public String getHeadline() {
		return StepUtils.getString("reports_and_tools_headline");
	}

	/**
	 * Returns the <code>ArrayList</code> of substeps, or <code>null</code> if this step
	 * is not composite.  Order is relevant!
	 * @return the <code>ArrayList</code> of substeps, or <code>null</code> if this step
	 * is not composite.
	 * @see #isCompositeStep()
	 */
	@Override
	public ArrayList<IStep> getSteps() {
		return substeps;
	}

	/**
	 * Returns the large icon or <code>null</code> if none is specified.
	 * @return the large icon or <code>null</code> if none is specified.
	 */
	@Override
	public Icon getLargeIcon() {
		return ImageUtil.createImageIcon(getClass(), "images/reports.png");
	}

	/**
	 * Child steps pass state changes up to their parent option step through
	 * this method.
	 * @param step the child step
	 * @param state the state to be set
	 */
	@Override
	public void setSubstepState(IStep step, StepState state) {
		//if one of the "child" steps of this step is completed, we need to move on to
		//the next step.  Notify the wizard so we can update it as necessary.
		if (state == StepState.COMPLETED && wizard != null && wizard instanceof AbstractWizard)
			((AbstractWizard) wizard).getWizardManager().setCurrentStep(this, true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The command strings match the third argument given to each MainMenuButtonInfo. An
		// unknown command does nothing.
		if (e.getActionCommand().equals(GAMUT_REPORT)) {
			wizard.stepClicked(gamutReportStep);
		}
		else if (e.getActionCommand().equals(MEDIA_ANALYZER)) {

			wizard.stepClicked(mediaAnalyzerStep);
		}
		else if (e.getActionCommand().equals(MEDIA_GRADING)) {
			wizard.stepClicked(mediaGradingStep);

		}
		else if (e.getActionCommand().equals(WORKFLOW_EDITOR)) {
			wizard.stepClicked(workflowEditorStep);
		}

	}

}
