package onyx.mediamanager.wizard;

import java.util.ArrayList;

import onyx.framework.repository.NamedNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A wizard: an ordered list of steps that an {@link IWizardManager} shows one at a time, with
 * back, stop, next and finish navigation.
 */
public interface IWizard
{
	/**
	 * Returns the name of the wizard; it is also the title of its dialog.
	 */
	public String getName();

	/**
	 * Returns a copy of the wizard's steps in navigation order.
	 */
	public ArrayList<IStep> getSteps();

	/**
	 * Called by a step whose state changed.
	 */
	public void setStepState(IStep step, StepState state);

	/**
	 * Called when the user picks a step (in the tree or elsewhere); saves the current step and
	 * moves to the given one when it may be shown.
	 */
	public void stepClicked(IStep step);

	/**
	 * Called by the manager once the given step has become the current one.
	 */
	public void stepActivated(IStep step);

	/**
	 * Sets the manager that shows this wizard.
	 */
	public void setWizardManager(IWizardManager manager);

	public void backClicked();

	public void nextClicked();

	public void cancelClicked();

	/**
	 * @return -1 when the wizard was stopped, 0 when it stays open
	 */
	public int stopClicked();

	public void finishClicked();

	/**
	 * Writes the status of the wizard and its steps under the given node.
	 */
	public void saveWizard(NamedNode node);

	/**
	 * Reads the status of the wizard's steps from the given node.
	 *
	 * @return the step that was current when the status was saved, or null
	 */
	public IStep loadWizard(NamedNode node);

	/**
	 * Returns the definition of the wizard as an element of the given document, or null.
	 */
	public Element getAsDocumentElement(Document doc);

	/**
	 * Frees the resources of the wizard and its steps.
	 */
	public void cleanup();
}
