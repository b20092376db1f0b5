/*
 * Shows the active printer's workflows in a list and lets the user start a new one, edit the
 * selected one, or delete it, as one step of a wizard. getInstance builds one shared instance;
 * later calls only swap the parent wizard. The constructor builds the UI and registers with the
 * workflow and printer update managers. prepareForDisplay and printer changes rebuild the list
 * through loadList, which empties the printer's workflows and refills them from WorkflowLoader or
 * from Workflow.xml in the printer repository. Add and edit set flags that callers read through
 * addClicked and editClicked, and saveChanges publishes the chosen workflow to
 * WorkflowUpdateManager.
 */
package onyx.mediamanager.editor;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.ButtonPanel;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.security.Definitions.ProfilerFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.helptopics.AddWorkflowTopic;
import onyx.mediamanager.helptopics.DeleteWorkflowTopic;
import onyx.mediamanager.helptopics.EditWorkflowTopic;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.updates.IPrinterUpdateListener;
import onyx.mediamanager.updates.IWorkflowUpdateListener;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.mediamanager.updates.WorkflowUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.CustomWorkflowFactory;
import onyx.mediamanager.workflow.WorkflowLoader;
import onyx.printer.IPrinter;
import onyx.repository.PrinterRepository;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A step that allows the user to add or edit a work flow.
 * 
 *
 */
@LanguageResourceKey("mediamanager/editor")
public class AddEditWorkflowStep extends BasicStep implements ActionListener,
		IPrinterUpdateListener, IWorkflowUpdateListener
{
	private JButton addButton;
	JButton editButton;
	JButton deleteButton;
	JList<WorkflowInfo> workflowList;
	private JScrollPane scrollPane;
	/**
	 * Workflow.xml as last parsed by getWorkflows, which resets it to null on each call.
	 */
	private Document document;
	/**
	 * Set by the add action and cleared by edit or reset; saveChanges publishes null while it is
	 * set, so the next steps start from an empty workflow.
	 */
	private boolean addClicked;
	private boolean editClicked;
	/**
	 * Backing data for workflowList; stays null until loadList has run with an active printer, and
	 * handlers that change it check for that.
	 */
	private Vector<WorkflowInfo> workflows;

	/**
	 * Shared by all wizards; getInstance holds the class lock while reading or creating it.
	 */
	@GuardedBy("AddEditWorkflowStep.class")
	private static AddEditWorkflowStep instance;

	/**
	 * Gets the singleton instance.
	 * 
	 * @param wizard
	 *            The parent wizard.
	 * @return The unique instance.
	 */
	public static synchronized AddEditWorkflowStep getInstance(IWizard wizard)
	{
		if (instance == null)
		{
			instance = new AddEditWorkflowStep(wizard);
		}
		else
		{
			// On reuse only the wizard changes; the UI, listeners and help topics from the first
			// construction are kept.
			instance.wizard = wizard;
		}
		return instance;
	}

	/**
	 * Creates a AddEditWorkflowStep.
	 * 
	 * @param wizard
	 *            The parent wizard.
	 */
	private AddEditWorkflowStep(IWizard wizard)
	{
		super(wizard, null);

		stepUI = new TransPanel(new StackedBorderLayout(20, 5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		stepUI.setMaximumSize(new Dimension(400, 200));

		JPanel panel = new TransPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		JLabel label = new JLabel(getString("existing_workflows")); //$NON-NLS-1$
		label.setAlignmentX(0);
		panel.add(label);
		panel.add(Box.createVerticalStrut(3));

		workflowList = new JList<WorkflowInfo>();
		workflowList.setAlignmentX(0);
		MouseListener ml = new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{

				// locationToIndex returns the nearest cell even below the last row, so the bounds
				// are checked. With 3 rows 20px high, a press at y=70 gives index 2 and bounds.y +
				// height = 60 < 70, so the selection clears and the selection listener disables
				// edit and delete.
				int index = workflowList.locationToIndex(e.getPoint());
				if (index < 0)
				{
					return;
				}
				Rectangle bounds = workflowList.getCellBounds(index, index);
				if (bounds.y + bounds.height < e.getY())
				{
					workflowList.clearSelection();
				}
			}

			@Override
			public void mouseClicked(MouseEvent event)
			{
				// A double-click on a selected row does the same as pressing Edit.
				if (event.getClickCount() == 2
						&& workflowList.getSelectedValue() != null)
				{
					AddEditWorkflowStep.this.actionPerformed(new ActionEvent(
							editButton, 0, null));
				}
			}
		};
		workflowList.addMouseListener(ml);

		ListSelectionListener lsl = new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				// Edit and delete are enabled only while a row is selected.
				boolean index = workflowList.getSelectedIndex() != -1;
				editButton.setEnabled(index);
				deleteButton.setEnabled(index);
			}
		};
		workflowList.addListSelectionListener(lsl);

		scrollPane = new JScrollPane(workflowList);
		scrollPane.setAlignmentX(0);
		panel.add(scrollPane);

		ButtonPanel buttonPanel = new ButtonPanel(this, 0, 0, 5);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));

		addButton = createButton(getString("add"));
		editButton = createButton(getString("edit"));
		editButton.setEnabled(false);
		deleteButton = createButton(getString("delete"));
		deleteButton.setEnabled(false);

		buttonPanel.addButton(addButton);
		buttonPanel.addButton(editButton);
		buttonPanel.addButton(deleteButton);

		buttonPanel.add(Box.createVerticalGlue());

		// The strut goes in at index 0 and matches the label height, so the first button lines up
		// with the top of the list rather than with the label.
		buttonPanel.add(Box.createVerticalStrut(label.getPreferredSize().height),
				0);

		// Pinning the button column to its preferred size stops the layout from stretching it.
		Dimension size = buttonPanel.getPreferredSize();
		buttonPanel.setSize(size);
		buttonPanel.setMaximumSize(size);
		buttonPanel.setMinimumSize(size);

		stepUI.add(buttonPanel, "East");
		stepUI.add(panel, "Center");

		focusableComponents.add(addButton);
		focusableComponents.add(editButton);
		focusableComponents.add(deleteButton);

		// The instance is shared, so this registration happens once per application run.
		WorkflowUpdateManager.addListener(this);
		PrinterUpdateManager.addListener(this);

		topics.add(new AddWorkflowTopic());
		topics.add(new EditWorkflowTopic());
		topics.add(new DeleteWorkflowTopic());
	}

	private JButton createButton(String text)
	{
		JButton button = new JButton(text);
		button.setOpaque(false);
		return button;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Add and edit each set one flag and clear the other, so later steps can tell the two
		// paths apart. Both then activate and complete this step.
		if (e.getSource() == addButton)
		{
			addClicked = true;
			editClicked = false;
			wizard.stepActivated(this);
			setState(StepState.COMPLETED);
		}
		else if (e.getSource() == editButton)
		{
			addClicked = false;
			editClicked = true;
			// The edit button is enabled only with a selection, and nextClickHandled sends edit
			// only then. The selected workflow is published before the wizard moves on.
			WorkflowInfo wi = workflowList.getSelectedValue();
			WorkflowUpdateManager.setWorkflow(this, wi.workflow);
			wizard.stepActivated(this);
			setState(StepState.COMPLETED);
		}
		else if (e.getSource() == deleteButton
				&& JOptionPane.showConfirmDialog(stepUI,
						getString("delete_workflow_warning"), getString("delete_warning"), //$NON-NLS-1$
						JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
		{
			// Runs only after the user confirms. The entry is removed from the printer and the
			// remaining workflows are saved. It is then dropped from the local list,
			// WorkflowLoader is invalidated, the selection is cleared and the list is redrawn.
			WorkflowPrinter printer = (WorkflowPrinter) MediaManagerApp.getActivePrinter();
			if (printer != null)
			{
				WorkflowInfo wi = workflowList.getSelectedValue();
				if (wi != null)
				{
					printer.removeWorkflow(wi.workflow);
				}
				printer.saveWorkflows();
				if (workflows != null)
				{
					workflows.remove(wi);
				}
				WorkflowLoader.invalidate();
				workflowList.setSelectedIndex(-1);
				updateList();
			}
		}
	}

	@Override
	public String getName()
	{
		return getString("add_edit_workflows_title");
	}

	@Override
	public String getHeadline()
	{
		return getString("add_edit_workflows_headline");
	}

	private void updateList()
	{
		// The list model is replaced with the current workflows vector. When that vector is null,
		// the old data stays.
		workflowList.removeAll();
		if (workflows != null)
		{
			workflowList.setListData(workflows);
		}
		workflowList.updateUI();
	}

	private void loadList()
	{
		WorkflowPrinter printer = (WorkflowPrinter) MediaManagerApp.getActivePrinter();
		if (printer == null)
		{
			return;
		}

		// Emptying the printer's workflows first makes getWorkflows reload them from the loader or
		// the config, so the printer never holds them twice.
		Collection<? extends IWizard> status = printer.getWorkflows();
		if (status != null)
		{
			for (IWizard workflow : status)
			{
				printer.removeWorkflow(workflow);
			}
		}

		ArrayList<WorkflowInfo> loaded = getWorkflows(printer);
		// A null result, from a missing repository or an unreadable config, becomes an empty list.
		workflows = (loaded == null) ? new Vector<WorkflowInfo>() : new Vector<WorkflowInfo>(loaded);
		updateList();
	}

	private ArrayList<WorkflowInfo> getWorkflows(IPrinter printer)
	{
		if (printer == null)
		{
			return null;
		}
		PrinterRepository repository = printer.getRepository();
		if (repository == null)
		{
			return null;
		}

		FileObject wfFolder = null;
		// Stays true until a Workflow.xml document has parsed; the XML branch returns null while
		// it is still set.
		boolean error = true;
		document = null;

		Collection<? extends IWizard> status = ((WorkflowPrinter) printer).getWorkflows();

		// WorkflowLoader is asked only when the printer holds no workflows, which is always the
		// case when called from loadList.
		if (status.size() == 0)
		{
			if (printer instanceof WorkflowPrinter)
			{
				WorkflowLoader.loadAllWorkflows((WorkflowPrinter) printer);
				status = ((WorkflowPrinter) printer).getWorkflows();
			}
		}
		
		ArrayList<WorkflowInfo> workflows = new ArrayList<WorkflowInfo>();

		// Loaded wizards become entries by name; an entry keeps its workflow only when the wizard
		// is a CustomWorkflow, otherwise its workflow is null.
		if (status != null && status.size() > 0)
		{
			for (IWizard w : status)
			{
				WorkflowInfo wi = new WorkflowInfo();
				wi.name = w.getName();
				if (w instanceof CustomWorkflow)
				{
					wi.workflow = (CustomWorkflow) w;
				}
				workflows.add(wi);
			}
		}
		else
		{
			// Fallback when nothing is loaded: read Workflow.xml from the repository root. If it
			// is absent, copy the bundled default first.
			try
			{
				wfFolder = repository.getRoot();
				FileObject config = wfFolder.getChild("Workflow.xml"); //$NON-NLS-1$
				if (config == null)
				{
					if (!copyDefaultWorkflow(wfFolder))
					{
						return null;
					}
					config = wfFolder.getChild("Workflow.xml"); //$NON-NLS-1$
				}

				try
				{
					// The file is checked against the bundled workflow.xsd schema. A parsing
					// exception is swallowed and leaves document null, which the next block
					// handles.
					document = XMLUtil.loadXML(config,
							WorkflowLoader.class.getResourceAsStream("workflow.xsd")); //$NON-NLS-1$
				}
				catch (XMLParsingException e)
				{
				}

				// An invalid config is overwritten with the default and parsed once more. If that
				// also fails, a schema error is logged and null is returned.
				if (document == null)
				{
					if (copyDefaultWorkflow(wfFolder))
					{
						try
						{
							document = XMLUtil.loadXML(
									config,
									WorkflowLoader.class.getResourceAsStream("workflow.xsd")); //$NON-NLS-1$
						}
						catch (XMLParsingException e)
						{
						}
						if (document != null)
						{
							error = false;
						}
					}
					if (error)
					{
						ErrorLog.getInstance().logError(
								"Workflow configuration file does not conform to schema"); //$NON-NLS-1$
						return null;
					}
				}
				else
				{
					error = false;
				}
			}
			catch (FileSystemException e)
			{
				e.printStackTrace();
				return null;
			}
			
			if (document != null && !error)
			{
				// Each workflow element with a name attribute becomes an entry. Elements without
				// one are skipped.
				NodeList nodes = document.getElementsByTagName("workflow"); //$NON-NLS-1$
				int count = (nodes == null) ? 0 : nodes.getLength();
				if (count > 0 && nodes != null)
				{
					boolean allowG7Validation = OnyxSecurityManager.getProvider().isProfilerFeatureSupported(
							ProfilerFeature.PROFILERFEATURE_VERIFYG7CURVE);
					for (int i = 0; i < count; i++)
					{
						Node node = nodes.item(i);
						NamedNodeMap nnm = node.getAttributes();

						Node name = nnm.getNamedItem("name"); //$NON-NLS-1$
						if (name != null)
						{
							Node bnd = nnm.getNamedItem("icc"); //$NON-NLS-1$
							// The icc attribute defaults to true when absent; when present,
							// Boolean.parseBoolean gives true only for "true" in any case.
							boolean blend = true;
							if (bnd != null)
							{
								blend = Boolean.parseBoolean(bnd.getNodeValue());
							}

							WorkflowInfo wi = new WorkflowInfo();
							wi.name = name.getNodeValue();
							workflows.add(wi);

							// make the workflow invalid if validation not supported
							NodeList featureNodes = XMLUtil.getNodes(document, "workflows/workflow[@name='" + wi.name + "']/feature");
							// Scans the workflow's feature children to see whether any is named
							// G7Validation.
							if (featureNodes != null)
							{
								boolean foundG7Validation = false;
								int size = featureNodes.getLength();
								for (int j = 0; j < size; j++)
								{
									nnm = featureNodes.item(j).getAttributes();
									if (nnm != null)
									{
										name = nnm.getNamedItem("name");
										if (name.getNodeValue().equals("G7Validation"))
										{
											foundG7Validation = true;
										}
									}
								}

								// The factory builds the workflow from its feature nodes. If
								// G7Validation is present but the profiler lacks the G7 curve
								// feature, the entry is removed from the list. Otherwise a
								// non-null workflow gets the ICC flag and is registered with the
								// printer.
								wi.workflow = CustomWorkflowFactory.getWorkflow(wi.name, featureNodes);
								if (!allowG7Validation && foundG7Validation)
								{
									workflows.remove(wi);
									wi.workflow = null;
								}
								if (wi.workflow != null)
								{
									wi.workflow.setICCWorkflow(blend);
									((WorkflowPrinter) printer).addWorkflow(wi.workflow);
								}
							}
						}
					}
				}
			}
		}
		return workflows;
	}

	/**
	 * Copies the Workflow.xml resource bundled with WorkflowLoader into the folder. Returns false
	 * if the resource is missing, the output stream is null, the write fails, or the file system
	 * throws. The streams are closed only after a successful write.
	 */
	private static boolean copyDefaultWorkflow(FileObject wfFolder)
	{
		try
		{
			InputStream in = WorkflowLoader.class.getResourceAsStream("Workflow.xml"); //$NON-NLS-1$
			if (in == null)
			{
				return false;
			}
			FileObject config = wfFolder.resolveFile("Workflow.xml"); //$NON-NLS-1$
			config.createFile();
			OutputStream out = config.getContent().getOutputStream();
			if (out == null)
			{
				return false;
			}
			if (!FileUtils.write(in, out))
			{
				return false;
			}
			else
			{
				try
				{
					in.close();
					out.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		catch (FileSystemException e)
		{
			return false;
		}
		return true;
	}

	@Override
	public boolean saveChanges()
	{
		// Publishes null when adding or when nothing is selected; otherwise publishes the selected
		// entry's workflow. Always returns true.
		WorkflowInfo wi = workflowList.getSelectedValue();
		if (wi == null || addClicked)
		{
			WorkflowUpdateManager.setWorkflow(this, null);
		}
		else
		{
			WorkflowUpdateManager.setWorkflow(this, wi.workflow);
		}
		return true;
	}

	@Override
	public boolean nextClickHandled()
	{
		// Next behaves like Edit when a row is selected and like Add otherwise, and always reports
		// the click as handled.
		if (workflowList.getSelectedIndex() != -1)
		{
			actionPerformed(new ActionEvent(editButton, 0, null));
		}
		else
		{
			actionPerformed(new ActionEvent(addButton, 0, null));
		}
		return true;
	}

	public boolean addClicked()
	{
		return addClicked;
	}

	public boolean editClicked()
	{
		return editClicked;
	}

	/**
	 * Clears both flags so the next pass through the wizard starts with neither path chosen.
	 */
	public void reset()
	{
		addClicked = false;
		editClicked = false;
	}

	@Override
	public void prepareForDisplay()
	{
		loadList();
	}

	/**
	 * @see onyx.mediamanager.updates.IWorkflowUpdateListener#processWorkflowChange(java.lang.Object,
	 *      onyx.mediamanager.workflow.CustomWorkflow)
	 */
	@Override
	public void processWorkflowChange(Object source, CustomWorkflow workflow)
	{
		// Ignores its own broadcasts and those from a WorkflowWizard whose current step is this
		// one.
		if (source == this)
		{
			return;
		}
		if (source instanceof WorkflowWizard
				&& ((WorkflowWizard) source).getWizardManager().getCurrentStep() == this)
		{
			return;
		}
		boolean skipAdd = false;
		// Duplicates are found by object identity, so a different instance with the same content
		// is still added. Nothing is added before the list has first loaded.
		if (workflows != null)
		{
			for (WorkflowInfo wi : workflows)
			{
				if (wi.workflow == workflow)
				{
					skipAdd = true;
					break;
				}
			}
		}

		if (!skipAdd && workflows != null)
		{
			WorkflowInfo wi = new WorkflowInfo();
			wi.workflow = workflow;
			workflows.add(wi);
			updateList();
		}
	}

	@Override
	public void processPrinterChange(Object source, IPrinter printer)
	{
		// A printer change discards the current entries and reloads them from the new active
		// printer.
		if (workflows != null)
		{
			workflows.clear();
		}
		loadList();
	}

	private String getString(String key)
	{
		return Factory.getInstance().getString(this.getClass(), key);
	}
	
	/**
	 * List entry; toString shows the name, else the workflow's name, else an empty string.
	 */
	static class WorkflowInfo
	{
		String name;
		CustomWorkflow workflow;

		@Override
		public String toString()
		{
			if (name == null)
			{
				if (workflow == null)
				{
					return ""; //$NON-NLS-1$
				}
				else
				{
					return workflow.getName();
				}
			}
			else
			{
				return name;
			}
		}
	}
}
