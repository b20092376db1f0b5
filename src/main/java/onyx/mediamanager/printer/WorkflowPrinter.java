/*
 * Extends a printer with a list of workflow wizards written to Workflow.xml in its repository. It
 * also narrows enabled resolutions to those SPPrinter reports valid for a media group and media,
 * and answers capability checks from SPPrinter's ability bits. As a Swing tree node it is the
 * root, with media groups as children.
 */
package onyx.mediamanager.printer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import onyx.core.printer.OEMDotPattern;
import onyx.core.printer.SPPrinter;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.jnit.NativeException;
import onyx.mediamanager.wizard.IWizard;
import onyx.printer.IDotPattern;
import onyx.printer.IMediaGroup;
import onyx.printer.PrinterCapabilities;
import onyx.printer.ResData;
import onyx.printer.impl.basic.BasicPrinter;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a printer for the Media Manager.
 *
 * Extends BasicPrinter with functions needed by the Media Manager.
 * Also extends TreeNode (which is already extended by other two 
 * "workflow" classes).
 *
 */
public class WorkflowPrinter extends BasicPrinter implements TreeNode {
    
	
	public static final String WORKFLOW_DEF_FILE = "Workflow.xml";
	
	/**
	 * addWorkflow keeps out nulls and duplicates, so each wizard appears once, in the order it was
	 * added, which is also the order saveWorkflows writes.
	 */
	private ArrayList<IWizard> workflows;

	public WorkflowPrinter(String name) {
		super(name);
		
		workflows = new ArrayList<IWizard>();
	}
	
	/**
	 * Returns a copy, so callers cannot change the printer's list through it.
	 */
	public Collection<IWizard> getWorkflows() {
		return new ArrayList<IWizard>(workflows);
	}
	
	public void addWorkflow(IWizard workflow) {
		if(workflow == null) {
			return;
		}
		
		if(!workflows.contains(workflow)) {
			workflows.add(workflow);
		}
	}
	
	public void removeWorkflow(IWizard workflow) {
		if(workflow == null) {
			return;
		}
		
		workflows.remove(workflow);
	}
	
	/**
	 * Builds a DOM with a "workflows" root carrying version "3" and one element from each wizard,
	 * skipping any wizard that returns null. The result goes through XMLUtil to the file's output
	 * stream. Only parser and file-system exceptions are caught and printed; others propagate.
	 */
	public void saveWorkflows() {
		if(repository != null) {
			try {
				FileObject workflowFile = repository.getRoot().resolveFile(WORKFLOW_DEF_FILE);
				if(!workflowFile.exists()) {
					workflowFile.createFile();
				}

				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.newDocument();
				Element topElement = doc.createElement("workflows");
				topElement.setAttribute("version", "3");
				doc.appendChild(topElement);

				for(IWizard wizard : workflows) {
					Element docElement = wizard.getAsDocumentElement(doc);
					if(docElement != null) {
						topElement.appendChild(docElement);
					}
				}

				XMLUtil.saveXML(doc, workflowFile.getContent().getOutputStream());
				workflowFile.close();
			} catch(ParserConfigurationException pce) {
				pce.printStackTrace();
			} catch(FileSystemException fse) {
				fse.printStackTrace();
			}
		}
	}

	// Override of BasicPrinter.getEnabledResData(String, String)
	@Override
	public Collection<ResData> getEnabledResData(String mediaGroupName, String mediaName)
	{
		Collection<ResData> enabledResData = getEnabledResData();
		Collection<ResData> results = new ArrayList<ResData>();
		List<String> resList;

		// Both arrays are sized to the enabled count, but only one is filled and passed on,
		// depending on whether the printer uses resolution aliases.
		String[] resNames = new String[enabledResData.size()];
		String[][] resAliasList = new String[enabledResData.size()][];

		boolean isFw31Printer = SPPrinter.useResAlias(getName());
		int index = 0;
		for(ResData rd : enabledResData) {
			if(isFw31Printer) {
				String[] alias = rd.getAliasList();
				if(alias != null) {
					// Each row is the resolution name followed by its aliases. Example: "R" with
					// aliases {"a","b"} gives {"R","a","b"}.
					resAliasList[index] = new String[alias.length + 1];
					resAliasList[index][0] = rd.getResolution().getName();
					for(int ii = 0; ii < alias.length; ++ii) {
						resAliasList[index][ii + 1] = alias[ii];
					}
				} else
				{
					resAliasList[index] = new String[1];
					resAliasList[index][0] = rd.getResolution().getName();	
				}
			} else {
				resNames[index] = rd.getResolution().getName();
			}

			++index;
		}

		if(isFw31Printer) {
			resList = SPPrinter.getValidResListAlias(getName(), mediaGroupName, mediaName, resAliasList);
		} else {
			resList = SPPrinter.getValidResList(getName(), mediaGroupName, mediaName, resNames);
		}

		// A null answer from SPPrinter yields an empty collection.
		if(resList == null) {
			return results;
		}
		
		for(String s : resList) {
			if(isFw31Printer) {
				ResData tmpRd = findResDataByAlias(s);

				for(ResData rd : enabledResData) {
					// In alias mode, an enabled entry matches when its name equals the returned
					// string or equals the name of the ResData found by that alias.
					if (!rd.getName().equals(s) && (tmpRd == null || !rd.getName().equals(tmpRd.getName()))) {
						continue;
					}
					
					if(tmpRd == null) {
						rd.setVisible(true);
						results.add(rd);
					} else {
						// The returned alias is stored on the found resolution and marked visible.
						// The non-alias path adds entries without changing visibility.
						tmpRd.getResolution().setAlias(s);
						tmpRd.setVisible(true);
						results.add(tmpRd);
					}
					break;
				}
			} else {
				for(ResData rd : enabledResData) {
					if(rd.getName().equals(s)) {
						results.add(rd);
						break;
					}
				}
			}
		}

		return results;				
	}

	/**
	 * The copy gets its own list holding the same wizard references, so later adds or removes do
	 * not affect the source printer.
	 */
	protected void copyFrom(WorkflowPrinter printer) {
		super.copyFrom(printer);

		workflows = new ArrayList<IWizard>();
		for(IWizard wizard : printer.workflows) {
			workflows.add(wizard);
		}
	}

	@Override
	public void addDotPattern(IDotPattern dp) {
		// Replaces an OEM dot pattern with an OEMDotPattern bound to this printer
		if(OEMDotPattern.isOemDpName(dp.getName()))
		{
			dp = new OEMDotPattern(this, dp.getName());
		}
		super.addDotPattern(dp);
	}

	@Override
	public boolean hasAbility(PrinterCapabilities capability) {
		long abilities = 0;
		try {
			abilities = SPPrinter.getAbilities(getName());
		} catch (NativeException e) {
			ErrorLog.getInstance().logError(
					"Unable to determine printer abilities");
		}
		// Every bit of the mask must be set. Example: mask 0b0110 with abilities 0b0100 gives
		// false. If the native call fails, abilities stays 0, so any capability with a nonzero
		// mask reports false.
		if ((abilities & capability.getMask()) == capability.getMask()) {
			return true;
		}

		return false;
	}

	//
	// TreeNode interface methods
	//

	public Enumeration<? extends TreeNode> children() {
		return null;
	}

	public boolean getAllowsChildren() {
		return true;
	}

	public TreeNode getChildAt(int childIndex) {
		// The index follows the iteration order of getMediaGroups; an index outside its size
		// throws ArrayIndexOutOfBoundsException.
		IMediaGroup temp = (IMediaGroup) (getMediaGroups().toArray()[childIndex]);
		if(temp instanceof WorkflowMediaGroup)
		{
			WorkflowMediaGroup mediaGroup = (WorkflowMediaGroup)temp;
			return mediaGroup;
		}
		return null;
	}

	public int getChildCount() {
		return getMediaGroups().size();
	}

	public boolean isLeaf() {
		if (getChildCount() == 0) {
			return true;
		}

		return false;
	}

	public TreeNode getParent() {
		// The printer is the tree root, so it has no parent.
		return null;
	}

	/**
	 * Counts only WorkflowMediaGroup entries while searching. A node that is not found gives 0,
	 * the same as the first child.
	 */
	public int getIndex(TreeNode node) {
		Collection<IMediaGroup> mediaGroups = getMediaGroups();
		int index = 0;

		for (IMediaGroup mediaGroup : mediaGroups) {
			if (!(mediaGroup instanceof WorkflowMediaGroup)) {
				continue;
			}

			if (node.equals((WorkflowMediaGroup) mediaGroup)) {
				return index;
			}

			++index;
		}

		return 0;
	}
}
