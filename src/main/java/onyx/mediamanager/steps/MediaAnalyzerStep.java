/*
 * Provides a single wizard step that starts an external media analysis program. Each time its UI
 * is requested, work is handed to a Worker that refuses and shows an error when the server lacks
 * the proof feature. Otherwise it shows a wait dialog for four seconds and launches the
 * executable, trying the debug build first when debug DLLs are active. The response then marks
 * this step completed in its parent step.
 */
package onyx.mediamanager.steps;

import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.jcip.annotations.GuardedBy;

import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.dialogs.TimedDialog;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;

/**
 * Implement service step to invoke external Media Analyzer tool
 * 
 * 
 */
public class MediaAnalyzerStep extends BasicStep {

	@GuardedBy("MediaAnalyzerStep.class")
	private static MediaAnalyzerStep instance;
	/**
	 * Read once in the constructor, so a change to the server feature after the step is created is
	 * not seen.
	 */
	boolean proofingEnabled = true;

	public static synchronized MediaAnalyzerStep getInstance(IWizard wizard,
			IStep parentStep) {
		if (instance == null) {
			instance = new MediaAnalyzerStep(wizard, parentStep);
			instance.initUI();
		} else {
			instance.wizard = wizard;
		}
		return instance;
	}

	private MediaAnalyzerStep(IWizard wizardpar, IStep parentStepPar) {
		super(wizardpar, parentStepPar);
		proofingEnabled = OnyxSecurityManager.getProvider()
				.isServerFeatureSupported(
						Definitions.ServerFeature.SERVERFEATURE_PROOF);
	}

	private void initUI() {
		stepUI = new TransPanel();
	}

	@Override
	public JComponent getUI() {
		new Worker(new IWorkMessage() {

			@Override
			public void performWork(Worker worker) {
				// Without proof support the user sees an error and nothing is launched.
				if (!proofingEnabled) {
					new MessageDialog(StepUtils.getString("app_unsupported_key"),
							"", MessageDialog.ERROR_MESSAGE, true, false)
					.showDialog(true);
					return;
				}
				// display UI asking user to wait for MediaAnalyzer,4 seconds
				try {
					BasicDialog dlg = new BasicDialog(true);

					JPanel panel = new JPanel();
					panel.setBorder(BorderFactory
							.createEmptyBorder(25, 25, 25, 25));
					panel.add(new JLabel(StepUtils.getString("wait_for_analyzer")));
					dlg.setView(panel);
					dlg.pack();
					// The wait dialog is given 4000 milliseconds.
					new TimedDialog(dlg, 4000);

					String runCommand = "MediaAnalyzer";
					// check whether we are using debug DLLs.
					if (OnyxApp.useDebugDLLs()) {
						// If the debug executable fails to start, the failure is logged and the
						// release executable is tried instead.
						try {
							Runtime.getRuntime().exec(runCommand + "_d.exe");
						} catch (IOException e) {
							ErrorLog.getInstance()
							.logError(
									"Unable to load debug file \"MediaAnalyzer_d.exe\". Trying release version.");
							Runtime.getRuntime().exec(runCommand + ".exe");
						}
					} else {
						Runtime.getRuntime().exec(runCommand + ".exe");
					}
				} catch (IOException e) {
					ErrorLog.getInstance()
					.logError(
							"Unable to load Media Analyzer. \"MediaAnalyzer.exe\" not found in path.");
				}
			}
		}, new IResponse() {

			@Override
			public void respond() {
				// Completion is reported to the parent step; with no parent, nothing is marked.
				if (parentStep != null) {
					parentStep.setSubstepState(MediaAnalyzerStep.this,
							StepState.COMPLETED);
				}
			}

		});

		// Returns the empty panel straight away, while the launch work goes on in the Worker.
		return stepUI;
	}

	@Override
	public String getName() {
		return StepUtils.getString("media_analyzer");
	}

	@Override
	public Icon getSmallIcon() {
		return ImageUtil.createImageIcon(getClass(),
				"images/media_analyzer_small.png");
	}

	@Override
	public Icon getLargeIcon() {
		return ImageUtil.createImageIcon(getClass(),
				"images/media_analyzer_large.png");
	}
}
