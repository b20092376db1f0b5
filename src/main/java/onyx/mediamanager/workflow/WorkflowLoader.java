package onyx.mediamanager.workflow;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.security.Definitions.ProfilerFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IPrinter;
import onyx.repository.PrinterRepository;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Main workflow loader is responsible loading the configured wizard to govern the main MediaManager workflow.  This will use the Workflow.xml file to determine
 * which steps to show and the order that they need to appear.  The XML file needs to implement the workflow.xsd schema as well as adhering to specific
 * requirements in order to recognize all of the available steps.
 */
public abstract class WorkflowLoader {

	/**
	 * Cache key: the printer whose Workflow.xml is held in document.
	 */
	private static IPrinter printer;
	private static Document document;
	/**
	 * True while no valid document is cached; getDocument() returns null whenever it is set.
	 */
	private static boolean invalid = true;
	
	/**
	 * This version is used to get a specific workflow from an XML file and create a specific one
	 * @param printer As the printer the loaded workflow is added to.
	 * @param type As the workflow type.
	 * @param name As the name of the workflow to use.
	 * @return CustomWorkflow
	 */
	public static CustomWorkflow load(WorkflowPrinter printer, CustomWorkflow.WorkflowType type, String name) {
		
		// A null name behaves like the overload that prompts the user to choose.
		if (name == null)
			return load(printer, type);
		
		Document doc = getDocument(printer);
		if (doc == null) {
			return null;
		}
		
		CustomWorkflow workflow = load(doc, type, name);
		if (workflow != null) {
			printer.addWorkflow(workflow);
		}
		return workflow;
	}
	
	/**
	 * This version is used if we want to query XML file for how many workflows there
	 * are and prompt the user to select one.
	 * @param printer As the printer the loaded workflow is added to.
	 * @param type As the workflow type.
	 * @return CustomWorkflow
	 */
	public static CustomWorkflow load(final WorkflowPrinter printer, CustomWorkflow.WorkflowType type) {
		
		Document doc = getDocument(printer);
		if (doc == null) {
			return null;
		}
		
		CustomWorkflow workflow = load(doc, type);
		if (workflow != null) {
			// A workflow the user picked from the prompt is marked temporary before being added.
			workflow.setTemporary(true);
			printer.addWorkflow(workflow);
		}
		
		return workflow;
	}
	
	/**
	 * Looks for all possible workflows in the Workflow.xml file.
	 * @param printer As the printer the loaded workflows are added to.
	 */
	public static void loadAllWorkflows(final WorkflowPrinter printer) {
		
		Document doc = getDocument(printer);
		if (doc == null) {
			return;
		}
		
		NodeList nodes = XMLUtil.getNodes(doc, "workflows/workflow");
		int count = 0;
		// Only runs with more than one workflow; a file holding one workflow adds nothing here.
		if ((count = nodes.getLength()) > 1 ) { 
			Node tmpNode;
			NamedNodeMap tmpNodeMap;
			Node tmpNamedNode;
			Vector<String> l = new Vector<String>();
			// Loop through all workflows found in XML file
			for (int i = 0; i < count; ++i) {
				// Get workflow node
				tmpNode = nodes.item(i);
				if (tmpNode != null) {
					// Get workflow node attributes
					tmpNodeMap = tmpNode.getAttributes();
					if (tmpNodeMap != null) {
						// Get name attribute
						tmpNamedNode = tmpNodeMap.getNamedItem("name");
						if (tmpNamedNode != null) {
							l.add(tmpNamedNode.getNodeValue());
						}
					}
				}
			}
			// Generate workflow and add to printer
			for (String wfName: l) {
				// Load from the document directly; the workflow is added to the printer below.
				CustomWorkflow workflow = load(doc, CustomWorkflow.WorkflowType.GENERIC, wfName); 
				if ( workflow != null) {
					printer.addWorkflow(workflow);
				}
			}
		}
	}
	
	// The parsed document is cached while the printer stays the same; invalidate() clears it.
	private static Document getDocument(final IPrinter printer) {
		
		try {
			// Reparses only when nothing is cached or the printer has changed.
			if ((document == null) || (printer != WorkflowLoader.printer)) {
	
				// Marked invalid first, so any early return leaves no stale document in use.
				invalid = true;
				document = null;
				
				if (printer == null)
					return null;
				
				// Attempt to get file handle for workflow file.
				PrinterRepository root = printer.getRepository();
				FileObject fileRoot;
				if (root == null || (fileRoot = root.getRoot()) == null) {
					return null;
				}
				
				FileObject myFile = fileRoot.getChild("Workflow.xml");
				if (myFile == null) {
					// A missing file is replaced with the bundled default before one more lookup.
					if (!copyDefaultWorkflow(fileRoot))
						return null; // Can't create default file
					// Try once more
					myFile = fileRoot.getChild("Workflow.xml");
					if (myFile == null)
						return null; // Can't even find the second go
				}
				
				WorkflowLoader.printer = printer;
				try {
					// Attempt to parse Workflow xml file
					document = XMLUtil.loadXML(myFile, WorkflowLoader.class.getResourceAsStream("workflow.xsd"));
				}
				catch (XMLParsingException e) {
					// If the file could not be found or if the input file is not valid.
				}
				
				// A file that fails to parse or to validate is overwritten with the default and
				// parsed once more.
				if (document == null) {
					// Copy out default workflow for second try
					if (copyDefaultWorkflow(fileRoot)) {
						// Try once more with defaulted file
						try {
							// Attempt to parse Workflow xml file
							document = XMLUtil.loadXML(myFile, WorkflowLoader.class.getResourceAsStream("workflow.xsd"));
						}
						catch (XMLParsingException e) {
							// If the file could not be found or if the input file is not valid.
						}
						invalid = document == null;
					}
	
					if (invalid) {
						ErrorLog.getInstance().logError("Workflow configuration file does not conform to schema");
						return null; // Can't parse even the default
					}
				}
				else {
					invalid = false;
				}
			}
			
			if ((document == null) || invalid) {
				return null;
			}
			return document;

		} catch (FileSystemException e) {
			ErrorLog.getInstance().logError(e.getMessage());
			return null;
		}
		finally {
			// Runs on every exit path, so the cache key follows the last printer asked for even
			// when loading failed.
			WorkflowLoader.printer = printer;
		}	
	}
	
	private static CustomWorkflow load(Document doc, CustomWorkflow.WorkflowType type, String name) {

		// The name is placed straight into the XPath, so a name containing a single quote breaks
		// the query.
		NodeList nodes = XMLUtil.getNodes (doc, "workflows/workflow[@name='" + name + "']");
		if (nodes.getLength() != 0) {
			boolean icc = true;
			Node namedNode = nodes.item(0).getAttributes().getNamedItem("icc");
			if (namedNode != null) {
				icc = Boolean.parseBoolean(namedNode.getNodeValue());
			}
			
			// Workflow name defined
			NodeList nodeList = XMLUtil.getNodes(doc, "workflows/workflow[@name='" + name + "']/feature");
			CustomWorkflow workflow = null;
			boolean includesG7 = false;
			NamedNodeMap tmpNodeMap;
			int count = nodeList.getLength();
			for (int idx = 0; idx < count; idx++) {
				tmpNodeMap = nodeList.item(idx).getAttributes();
				if (tmpNodeMap != null) {
					namedNode = tmpNodeMap.getNamedItem("name");
					// Assumes every feature node has a name attribute; a missing one throws a
					// NullPointerException.
					if (namedNode.getNodeValue().equals("G7Validation"))
						includesG7 = true;
				}
			}
			
			// Create workflow specific node list
			switch (type) {
			case CREATE_MEDIA:
				workflow = new CustomNewMediaWorkflow(name, nodeList);
				break;
			case CREATE_MODE:
				workflow = new CustomNewModeWorkflow(name, nodeList);
				break;
			case EDIT_MEDIA:
				workflow = new CustomEditMediaWorkflow(name, nodeList);
				break;
			case EDIT_MODE:
				workflow = new CustomEditModeWorkflow(name, nodeList);
				break;
			case RECALIBRATE:
				workflow = new CustomRecalibrationWorkflow(name, nodeList);
				break;
			case GENERIC:
				workflow = new GenericWorkflow(name, nodeList);
				break;
			}
		
			// A workflow with a G7Validation feature is dropped when the profiler lacks G7 curve
			// support.
			if (!OnyxSecurityManager.getProvider().isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_VERIFYG7CURVE)
					&& includesG7)
				workflow = null;
			
			if (workflow == null) {
				return null;
			}
			workflow.setICCWorkflow(icc);
			
			// Load steps from node list
			ArrayList<IStep> steps = workflow.getSteps();
			// A workflow with no steps counts as not loaded.
			if (steps.size() == 0) {
				return null;
			}
			
			// Uncomplete steps and new workflow
			Iterator<IStep> entries = steps.iterator();
			// Each loaded workflow starts with every step unvisited and INCOMPLETE.
			while (entries.hasNext()) {
				IStep step = entries.next();
				step.setVisited(false);
				step.setState(StepState.INCOMPLETE);
			}

			// All clear to return
			return workflow;
		}

		// If name not found in XML file, run load as if null name supplied, unless no name was resolved
		if (name == null) {
			return null;
		}
		return load(doc, type);
	}
	
	protected static CustomWorkflow load(Document doc, CustomWorkflow.WorkflowType type) {
		
		String resourceName = null;
		
		NodeList nodes = XMLUtil.getNodes(doc, "workflows/workflow");
		boolean includeG7 = OnyxSecurityManager.getProvider().isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_VERIFYG7CURVE);
		
		int count = nodes.getLength();
		// Recalibration never prompts; it always takes the first workflow in the file.
		if ((count > 1) && (!type.equals(CustomWorkflow.WorkflowType.RECALIBRATE))) {
			Node tmpNode;
			NamedNodeMap tmpNodeMap;
			Node tmpNamedNode;
			NodeList tmpList;
			Vector<String> l = new Vector<String>();
			// Loop through all workflows found in XML file
			for (int i = 0; i < count; ++i) {
				// Get workflow node
				tmpNode = nodes.item(i);
				if (tmpNode != null) {
					// Get workflow node attributes
					tmpNodeMap = tmpNode.getAttributes();
					if (tmpNodeMap != null) {
						// Get name attribute from workflow node map
						tmpNamedNode = tmpNodeMap.getNamedItem("name");
						if (tmpNamedNode != null) {
							// Check for G7 workflow feature
							tmpList = XMLUtil.getNodes(tmpNode, "feature[@name='G7Validation']");
							// With several workflows, those needing G7 are hidden from the chooser
							// when G7 is not supported.
							if ((includeG7) || (tmpList.getLength() <= 0)) {
								l.add(tmpNamedNode.getNodeValue());
							}
						}
					}
				}
			}
			// Display workflow selection dialog box
			WorkflowChooser dlg = new WorkflowChooser(l);
			dlg.showDialog(true);
			
			// Cancelling the chooser returns null without loading.
			if (dlg.acceptPressed()) {
				resourceName = dlg.getSelection();
			}
			else {
				// If no selection was made in dialog, then return null
				return null;
			}
		}
		else if ((count == 1) || ((count > 1) && (type.equals(CustomWorkflow.WorkflowType.RECALIBRATE)))) {
			NamedNodeMap tmpNodeMap = nodes.item(0).getAttributes();
			if (tmpNodeMap != null) {
				Node tmpNamedNode = tmpNodeMap.getNamedItem("name");
				if (tmpNamedNode != null) {
					resourceName = tmpNamedNode.getNodeValue();
				}
			}
		}
		return load(doc, type, resourceName);
	}
	
	// Copies the bundled default Workflow.xml into the given repository root.
	private static boolean copyDefaultWorkflow(FileObject root) {
		
		try {
			// Attempt to get default workflow xml file
			InputStream xmlDef = WorkflowLoader.class.getResourceAsStream("Workflow.xml");
			if (xmlDef == null) {
				return false; // Can't find defaulted file
			}
			
			// Copy out the workflow definitions
			FileObject newFile = root.resolveFile("Workflow.xml");
			newFile.createFile();
			OutputStream xmlOut = newFile.getContent().getOutputStream();
			if (xmlOut == null) {
				return false; // Can't write to file
			}
			// On a failed write the streams are left open.
			if (!FileUtils.write(xmlDef, xmlOut)) {
				return false; // Can't write to file
			}
			
			// Close opened streams
			try {
				xmlDef.close();
				xmlOut.close();
			} catch (IOException ignore) {
			}
		}
		catch (FileSystemException fse) {
			return false; // Can't create the file
		}
		
		return true;
	}
	
	/**
	 * Forces the next getDocument() to reread the file even for the same printer.
	 */
	public static void invalidate() {
		
		document = null;
		invalid = true;
	}
	
	static class WorkflowChooser extends BasicDialog implements DialogListener {

		private JComboBox<String> workflowCombo;
		private boolean acceptPressed = false;

		WorkflowChooser (Vector<String> workflows) {
			super (true);

			TransPanel pane = new TransPanel (new StackedBorderLayout (10, 10));
			pane.setPreferredSize (new Dimension (250, 55));
			pane.setBorder (BorderFactory.createEmptyBorder (5, 5, 5, 5));
			JLabel question = new JLabel (WorkflowUtils.getString ("choose_workflow"));
			question.setAlignmentX (JComponent.LEFT_ALIGNMENT);
			pane.add (question, "North");
			workflowCombo = new JComboBox<String> (workflows);
			pane.add (workflowCombo, "North");

			setTitle (WorkflowUtils.getString ("choose_workflow_title"));
			setView (pane);
			setAcceptVisible (true);
			// Accept is the default button, so Enter confirms the combo selection.
			setDefaultButton (0);
			setListener (this);
			setIconsOnButtons (false);

			pack();
		}

		String getSelection() {
			// Null if the list passed in was empty.
			return (String)workflowCombo.getSelectedItem();
		}

		boolean acceptPressed() {
			return acceptPressed;
		}

		public void accept() {
			acceptPressed = true;
		}

		public void cancel() {
		}

		public void help() {
		}

	}
}
