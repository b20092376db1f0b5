/*
 * A wizard substep shows a progress panel holding the read-swatch drop-down button. It also serves
 * as that button's IProfileStep, so the worker's start, success and failure callbacks arrive here.
 * Each callback only constructs one of the numbered SwingExecutor subclasses, and their
 * performOnSwingThread methods carry the actual UI changes. setState keeps the panel and the
 * parent step in line with this step's state.
 */
package onyx.mediamanager.steps;

import java.util.ArrayList;

import javax.swing.Box;

import onyx.core.colorprocess.IProfileStep;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.ReadIccSwatchTopic;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IModeData;

class ICCSwatchStep$ReadSwatchStep extends BasicStep implements IProfileStep
{
	final ICCSwatchStep iccSwatchStep;

	ICCSwatchStep$ReadSwatchStep(ICCSwatchStep step)
	{
		super(step.wizard, step);
		iccSwatchStep = step;

        String paneText = step.getString("icc_swatch_read_instructions");
        String actionText = step.getString("icc_swatch_read");
        String failureText = step.getString("icc_swatch_read_failure");
        readSwatchPanel = new StepProgressPanel(3, paneText, actionText, failureText);
        readSwatchPanel.setOpaque(false);
        // Passing this step as the IProfileStep routes the button's measurement callbacks back to
        // the profile methods below.
        readButton = new ICCSwatchStep$ReadICCSwatchDropdownButton(step, this);
        readSwatchPanel.addTop(readButton);
        readSwatchPanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));
        stepUI = readSwatchPanel;
        focusableComponents.add(readButton);
        topics.add(new ReadIccSwatchTopic());
	}

	public String getHeadline()
	{
		return iccSwatchStep.getString("read_swatch");
	}

	public String getName()
	{
		return iccSwatchStep.getString("read_swatch");
	}

	public ArrayList<ITopic> getTopics()
	{
		// A new list is returned, so adding to or removing from it leaves this step's own topics
		// unchanged.
		return new ArrayList<ITopic>(topics);
	}

	public void setState(StepState state)
	{
		// The state is stored in BasicStep first, then mirrored to the panel and, when there is a
		// parent, reported to it.
		super.setState(state);
		readSwatchPanel.setState(state);
		if (parentStep != null)
		{
			parentStep.setSubstepState(this, state);
		}
	}

	@Override
	public void enableComponents(boolean enabled)
	{
		// Enabling or disabling the button also covers its menu items, since they are reached only
		// through it.
		readButton.setEnabled(enabled);
		readSwatchPanel.setEnabled(enabled);
	}

	protected StepProgressPanel readSwatchPanel;

	private ICCSwatchStep$ReadICCSwatchDropdownButton readButton;

	/* Interface Methods */
	public void profileFailed(final String message)
	{
		new ICCSwatchStep$ReadSwatchStep$1(this);
	}

	public void profileSucceeded()
	{
		new ICCSwatchStep$ReadSwatchStep$2(this);
	}

	public void profileStarted()
	{
		new ICCSwatchStep$ReadSwatchStep$3(this);

	}

	public void profileCanceled()
	{
		new ICCSwatchStep$ReadSwatchStep$4(this);
	}

	/**
	 * Measurement always uses the swatch step's default mode data.
	 */
	public IModeData getModeData()
	{
		return iccSwatchStep.defaultModeData();
	}
}
