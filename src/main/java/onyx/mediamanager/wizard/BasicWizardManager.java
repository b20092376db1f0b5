package onyx.mediamanager.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.controls.NavigationButtonPanel;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IPrinter;

/**
 * The modal dialog that hosts a wizard: the list of the wizard's steps on the left (a click
 * passes the step to {@link IWizard#stepClicked}), the headline, status entries and UI of the
 * current step in the middle, its help topics on the right, and the back, stop, next and finish
 * buttons below, which are passed on to the wizard.
 */
public class BasicWizardManager extends BasicDialog implements IWizardManager
{
	private static final long serialVersionUID = -3529162170364951287L;

	/** The wizard shown by this manager. */
	protected IWizard wizard;

	/** The printer, media and mode the wizard works on, kept up to date by subclasses. */
	protected IPrinter printer;
	protected IMedia media;
	protected IMode mode;

	/** The step shown now. */
	protected IStep currentStep;

	private final Color background;
	private final Color foreground;

	private final JPanel stepListPanel = new JPanel();
	private final JLabel headlineLabel = new JLabel();
	private final JPanel statusEntryPanel = new JPanel();
	private final JPanel stepPanel = new JPanel(new BorderLayout());
	private final JEditorPane topicPane = new JEditorPane("text/html", "");
	private final JScrollPane topicScroll = new JScrollPane(topicPane);
	private final NavigationButtonPanel navigationPanel;

	/**
	 * @param parent the frame or dialog that owns this dialog
	 * @param wizard the wizard to show
	 * @param background the background color of the step list, or null for the default
	 * @param foreground the text color of the step list, or null for the default
	 */
	public BasicWizardManager(Window parent, IWizard wizard, Color background, Color foreground)
	{
		super(parent, true);
		this.wizard = wizard;
		this.background = background;
		this.foreground = foreground;
		this.navigationPanel = new NavigationButtonPanel(this);
		initUI();
	}

	/**
	 * @param parent the frame or dialog that owns this dialog
	 * @param wizard the wizard to show
	 * @param background true to draw the step list on the application's desktop color
	 */
	public BasicWizardManager(Window parent, IWizard wizard, boolean background)
	{
		this(parent, wizard, background ? Customizer.getInstance().getColor(Customizer.DESKTOP_COLOR) : null, null);
	}

	private void initUI()
	{
		// The wizard decides what closing the window means (its window listener calls stopClicked).
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		stepListPanel.setLayout(new BoxLayout(stepListPanel, BoxLayout.Y_AXIS));
		stepListPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		if (background != null)
			stepListPanel.setBackground(background);
		JScrollPane stepListScroll = new JScrollPane(stepListPanel);
		stepListScroll.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.GRAY));
		stepListScroll.setPreferredSize(new Dimension(220, 400));

		headlineLabel.setFont(headlineLabel.getFont().deriveFont(Font.BOLD, 14f));
		statusEntryPanel.setLayout(new BoxLayout(statusEntryPanel, BoxLayout.X_AXIS));
		JPanel top = new JPanel(new BorderLayout());
		top.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
		top.add(headlineLabel, BorderLayout.CENTER);
		top.add(statusEntryPanel, BorderLayout.SOUTH);

		JPanel center = new JPanel(new BorderLayout());
		center.add(top, BorderLayout.NORTH);
		center.add(stepPanel, BorderLayout.CENTER);

		topicPane.setEditable(false);
		topicScroll.setPreferredSize(new Dimension(200, 400));
		topicScroll.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.GRAY));

		JPanel bottom = new JPanel(new BorderLayout());
		bottom.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		bottom.add(navigationPanel, BorderLayout.EAST);

		JPanel view = new JPanel(new BorderLayout());
		view.add(stepListScroll, BorderLayout.WEST);
		view.add(center, BorderLayout.CENTER);
		view.add(topicScroll, BorderLayout.EAST);
		view.add(bottom, BorderLayout.SOUTH);
		setView(view);

		WizardInputMap.applyInputMap(getRootPane(), wizard);
		updateWorkflow();
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.mediamanager.wizard.IWizardManager#setCurrentStep(onyx.mediamanager.wizard.IStep)
	 */
	public void setCurrentStep(IStep step)
	{
		setCurrentStep(step, false);
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.mediamanager.wizard.IWizardManager#setCurrentStep(onyx.mediamanager.wizard.IStep, boolean)
	 */
	public void setCurrentStep(IStep step, boolean force)
	{
		if (step == null || (step == currentStep && !force))
			return;

		currentStep = step;
		step.prepareForDisplay();

		JComponent ui = step.getUI();
		stepPanel.removeAll();
		if (ui != null)
			stepPanel.add(ui, BorderLayout.CENTER);
		stepPanel.revalidate();
		stepPanel.repaint();

		ErrorLog.getInstance().logDebug("Showing step [" + step.getName() + "]");
		if (wizard != null)
			wizard.stepActivated(step);
		updateManagerUI();

		Component focus = step.getDefaultFocusedComponent();
		if (focus != null)
			focus.requestFocusInWindow();
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.mediamanager.wizard.IWizardManager#getCurrentStep()
	 */
	public IStep getCurrentStep()
	{
		return currentStep;
	}

	/**
	 * Refreshes the step list, the headline, status entries and help topics of the current step.
	 */
	public void updateManagerUI()
	{
		updateWorkflow();

		if (currentStep == null)
			return;
		String headline = currentStep.getHeadline();
		headlineLabel.setText(headline == null || headline.length() == 0 ? currentStep.getName() : headline);
		headlineLabel.setIcon(currentStep.getLargeIcon());

		statusEntryPanel.removeAll();
		ArrayList<StatusPanelEntry> entries = currentStep.getStatusPanelEntries();
		if (entries != null) {
			for (StatusPanelEntry entry : entries) {
				statusEntryPanel.add(entry.getComponent());
				statusEntryPanel.add(Box.createHorizontalStrut(10));
			}
		}
		statusEntryPanel.revalidate();
		statusEntryPanel.repaint();

		StringBuilder html = new StringBuilder("<html><body>");
		ArrayList<ITopic> topics = currentStep.getTopics();
		if (topics != null) {
			for (ITopic topic : topics)
				html.append("<p><b>").append(topic.getName()).append("</b></p><p>").append(topic.getTopic()).append("</p>");
		}
		html.append("</body></html>");
		topicPane.setText(html.toString());
		topicPane.setCaretPosition(0);
		topicScroll.setVisible(topics != null && !topics.isEmpty());
	}

	/**
	 * Rebuilds the step list from the wizard's steps.
	 */
	public void updateWorkflow()
	{
		stepListPanel.removeAll();
		if (wizard != null) {
			int number = 1;
			for (IStep step : wizard.getSteps()) {
				if (step == null)
					continue;
				stepListPanel.add(new StepEntry(step, Integer.toString(number++), 0));
				for (IStep child : step.getSteps()) {
					if (child != null && child.isDrawnInTree())
						stepListPanel.add(new StepEntry(child, null, 1));
				}
			}
		}
		stepListPanel.add(Box.createVerticalGlue());
		stepListPanel.revalidate();
		stepListPanel.repaint();
	}

	/**
	 * Sets which navigation buttons are shown (next and finish are never shown together).
	 */
	public void setNavigationButtons(boolean back, boolean stop, boolean next, boolean finish)
	{
		navigationPanel.setNavigationButtons(back, stop, next, finish);
	}

	/**
	 * Enables or disables the navigation buttons.
	 */
	public void enableNavigationButtons(boolean back, boolean stop, boolean next, boolean finish)
	{
		navigationPanel.enableButton(NavigationButtonPanel.BACK_BUTTON, back);
		navigationPanel.enableButton(NavigationButtonPanel.CANCEL_BUTTON, stop);
		navigationPanel.enableButton(NavigationButtonPanel.NEXT_BUTTON, next);
		navigationPanel.enableButton(NavigationButtonPanel.FINISH_BUTTON, finish);
	}

	/**
	 * Removes the update listeners a subclass registered; call before disposing the manager.
	 */
	public void cleanupListeners()
	{
	}

	/**
	 * Shows the dialog at its set position, sized for the current step; being modal, it returns
	 * when the dialog is hidden.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		if (visible && !isVisible()) {
			pack();
			Dimension size = getSize();
			setSize(Math.max(size.width, 900), Math.max(size.height, 650));
			setWindowPosition();
		}
		super.setVisible(visible);
	}

	/**
	 * Passes the navigation buttons on to the wizard.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() != navigationPanel) {
			super.actionPerformed(e);
			return;
		}
		if (wizard == null)
			return;
		switch (e.getID()) {
			case NavigationButtonPanel.BACK_BUTTON:
				wizard.backClicked();
				break;
			case NavigationButtonPanel.CANCEL_BUTTON:
				wizard.stopClicked();
				break;
			case NavigationButtonPanel.NEXT_BUTTON:
				wizard.nextClicked();
				break;
			case NavigationButtonPanel.FINISH_BUTTON:
				wizard.finishClicked();
				break;
			default:
				break;
		}
	}

	/**
	 * One line of the step list: the step's number puck (or an indent for a substep), its name and
	 * state; a click asks the wizard to go to the step.
	 */
	private class StepEntry extends JPanel
	{
		private static final long serialVersionUID = 4412098517651310228L;

		StepEntry(final IStep step, final String number, int level)
		{
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setOpaque(false);
			setAlignmentX(LEFT_ALIGNMENT);
			setBorder(BorderFactory.createEmptyBorder(3, level * 24, 3, 0));

			final boolean enabled = step.isEnabled();
			if (number != null) {
				add(new JComponent() {
					private static final long serialVersionUID = 1L;
					{
						setPreferredSize(new Dimension(26, 26));
						setMaximumSize(new Dimension(26, 26));
					}
					@Override
					protected void paintComponent(Graphics g) {
						WizardUtils.paintStepNumber(g, 0, 0, getWidth(), getHeight(), number, enabled,
								stepListPanel.getBackground(), null);
					}
				});
				add(Box.createHorizontalStrut(6));
			}

			StepState state = step.getState();
			String text = step.getName();
			if (state == StepState.COMPLETED || state == StepState.COMPLETED_HOME)
				text += " \u2713";
			else if (state == StepState.INVALID || state == StepState.FAILED)
				text += " !";
			JLabel label = new JLabel(text, step.getSmallIcon(), JLabel.LEFT);
			label.setEnabled(enabled);
			if (foreground != null)
				label.setForeground(foreground);
			if (step == currentStep)
				label.setFont(label.getFont().deriveFont(Font.BOLD));
			String disabled;
			if (!enabled && (disabled = step.getDisabledString()) != null)
				label.setToolTipText(disabled);
			add(label);
			add(Box.createHorizontalGlue());
			setMaximumSize(new Dimension(Integer.MAX_VALUE, getPreferredSize().height));

			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent e) {
					// No step changes while the current step is busy with modal UI.
					if (wizard == null || (currentStep != null && currentStep.hasModalUI()))
						return;
					wizard.stepClicked(step);
				}
			});
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
	}
}
