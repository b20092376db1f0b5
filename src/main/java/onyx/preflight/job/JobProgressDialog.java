package onyx.preflight.job;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.framework.ui.BasicDialog;

/**
 * Dialog showing the progress of the job's rips: it holds the rip status view of the page
 * manager until the user closes it.
 */
public class JobProgressDialog extends BasicDialog
{
	private static final long serialVersionUID = -2264931573018724467L;

	/**
	 * @param parent the component the dialog is shown over
	 * @param ripStatusUI the rip status view to show
	 */
	public JobProgressDialog(Component parent, JComponent ripStatusUI)
	{
		super(parent, true);
		setTitle(JobUtil.getString("show_job_progress"));
		JPanel view = new JPanel(new BorderLayout());
		view.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		if (ripStatusUI != null)
		{
			view.add(ripStatusUI, BorderLayout.CENTER);
		}
		setView(view);
		setAcceptVisible(true);
		setCancelVisible(false);
		setHelpVisible(false);
		setIconsOnButtons(false);
		setResizable(true);
	}
}
