package onyx.preflight.nest.tools;

import javax.swing.JComponent;

import onyx.core.util.ITool;

/**
 * A page tool of the nest tool manager that refreshes its controls from the job's settings.
 */
public interface INestTool extends ITool
{
	/**
	 * Brings the tool's controls up to date with the current job.
	 */
	public void updateTool();

	/**
	 * @return the component holding the tool's controls
	 */
	public JComponent getToolUI();
}
