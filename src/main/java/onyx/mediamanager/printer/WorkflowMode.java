/*
 * Extends a printer mode with three things. First, per-mode wizard state saved to and loaded from
 * State.xml in the mode's repository. Second, a legacy ink-restriction flag that copying and
 * cloning carry over. Third, a Swing tree view under a WorkflowMedia parent. The tree children are
 * CMS_Mode entries, one per CMS type that has at least one valid mode data, with ICC and ICC2STEP
 * sharing one entry. getChildAt, getChildCount and getIndex each rebuild that list in the same
 * order, so they must stay in step.
 */
package onyx.mediamanager.printer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import onyx.core.printer.OEMDotPattern;
import onyx.framework.repository.NamedNode;
import onyx.framework.repository.exceptions.InvalidSettingsException;
import onyx.mediamanager.media.CMS_Mode;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.printer.CMSType;
import onyx.printer.IDotPattern;
import onyx.printer.IMedia;
import onyx.printer.IModeData;
import onyx.printer.impl.basic.BasicMode;
import onyx.repository.BasicNamedNode;
import onyx.repository.ModeRepository;
import onyx.repository.exceptions.LockFailureException;

import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;

/**
 * Extends BasicMode with methods needed by the Media Manager.
 * Also extends TreeNode (which is already extended by the other
 * two "workflow" classes).
 *
 */
public class WorkflowMode extends BasicMode implements TreeNode {
	/**
	 * Resolved against the repository root by the save, load and last-workflow methods alike.
	 */
	public static final String WORKFLOW_STATE_FILE = "State.xml";

    /**
     * Defaults to false. copyFrom copies it, so the copy constructor and clone keep it.
     */
    private boolean useLegacy;

	public WorkflowMode(String name, IMedia media) {
		super(name, media);
	}

	/**
	 * The name and media go to the base constructor, then copyFrom brings over the rest of the
	 * BasicMode state plus useLegacy.
	 */
	public WorkflowMode(WorkflowMode mode) {
        this(mode.getName(), mode.getMedia());
        this.copyFrom(mode);
    }
	
	public void copyFrom(WorkflowMode mode) {
        super.copyFrom(mode);
        this.useLegacy = mode.useLegacy;
    }
	
	/**
	 * Does nothing when the mode has no repository. A missing file is created before the wizard
	 * writes its state into a "States" node that the repository then saves. Every exception is
	 * printed and swallowed, so callers get no signal of failure.
	 */
	public void saveModeWorkflow(IWizard wizard) {
		ModeRepository modeRepository = getRepository();
		if(modeRepository != null) {
			try {
				FileObject stateFile = modeRepository.getRoot().resolveFile(WORKFLOW_STATE_FILE);
				if(stateFile == null) {
					return;
				}
				
				if(stateFile.getType() == FileType.IMAGINARY) {
					stateFile.createFile();
				}
				
				BasicNamedNode node = new BasicNamedNode("States");
				wizard.saveWizard(node);
				modeRepository.saveSettings(node, stateFile);
			} catch(FileSystemException fse) {
				fse.printStackTrace();
			} catch(LockFailureException lfe) {
				lfe.printStackTrace();
			} catch(InvalidSettingsException ise) {
				ise.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when there is no repository, no state file or an empty file, or when anything
	 * throws. getChild is used instead of resolveFile, so loading never creates the file. The
	 * finally block closes the file handle on every path.
	 */
	public IStep loadModeWorkflow(IWizard wizard) {
		IStep startStep = null;
		
		ModeRepository modeRepository = getRepository();
		if(modeRepository != null) {
			FileObject stateFile = null;
			try {
				stateFile = modeRepository.getRoot().getChild(WORKFLOW_STATE_FILE);
				if(stateFile == null || stateFile.getType() == FileType.IMAGINARY) {
					return startStep;
				}
				
				// A zero-length file counts as missing, and getSettings is never called on it.
				if(isFileEmpty(stateFile))
					return startStep;
				
				NamedNode node = modeRepository.getSettings(stateFile, true);
				startStep = wizard.loadWizard(node);
			} catch(FileSystemException fse) {
				fse.printStackTrace();
			} catch(LockFailureException lfe) {
				lfe.printStackTrace();
			} catch(InvalidSettingsException ise) {
				ise.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if(stateFile != null) {
						stateFile.close();
					}
				} catch(FileSystemException ignore) {
				}
			}
		}
		
		return startStep;
	}
	
	/**
	 * Reads the "value" attribute of the "_LastWorkflow" child of the saved state. Any missing
	 * piece along the way, or any exception, yields null.
	 */
	public String getLastWorkflowName() {
		String lastWkflwName = null;
		ModeRepository modeRepository = getRepository();
		if(modeRepository != null) {
			FileObject stateFile = null;
			try {
				stateFile = modeRepository.getRoot().getChild(WORKFLOW_STATE_FILE);
				if(stateFile == null || stateFile.getType() == FileType.IMAGINARY) {
					return lastWkflwName;
				}
				
				if(isFileEmpty(stateFile))
					return lastWkflwName;
				
				NamedNode node = modeRepository.getSettings(stateFile, false);
				if(node == null) {
					return lastWkflwName;
				}
				
				NamedNode lastWkflwNode = node.getChild("_LastWorkflow");
				if(lastWkflwNode == null) {
					return lastWkflwName;
				}
				
				lastWkflwName = lastWkflwNode.getAttribute("value");
			} catch(FileSystemException fse) {
				fse.printStackTrace();
			} catch(LockFailureException lfe) {
				lfe.printStackTrace();
			} catch(InvalidSettingsException ise) {
				ise.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if(stateFile != null) {
						stateFile.close();
					}
				} catch(FileSystemException ignore) {
				}
			}
		}

		return lastWkflwName;
	}
	
	/**
	 * If reading the size throws, fileSize stays 0 and the file is reported empty. The content is
	 * closed in finally whether or not the read succeeded.
	 */
	private static boolean isFileEmpty(FileObject stateFile)
	{
		FileContent content = null;
		long fileSize = 0;
		try
		{
			content = stateFile.getContent();
			if(content != null)
			{
				fileSize = content.getSize();
			}
		}
		catch(FileSystemException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(content != null)
			{
				try
				{
					content.close();
				}
				catch(FileSystemException ignore)
				{
				}
			}
		}

		if(fileSize <= 0)
			return true;
		return false;
	}

    /**
     * dp must be non-null, since its name is read first. An OEM pattern is rebuilt against the
     * printer reached through media, then media group, so the mode must already belong to a media
     * inside a printer.
     */
    @Override
    public void setDotPattern(IDotPattern dp) {
        if(OEMDotPattern.isOemDpName(dp.getName())) {
            dp = new OEMDotPattern(super.media.getMediaGroup().getPrinter(), dp.getName());
        }
        super.setDotPattern(dp);
    }

    public void setLegacyInkRestrictions(boolean legacy) {
        this.useLegacy = legacy;
    }
    
    public boolean useLegacyInkRestrictions() {
        return this.useLegacy;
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

    /**
     * Builds the list of CMS types in mode-data order. Example: types ICC (valid), ICC2STEP, X
     * (all invalid), Y (valid) give [ICC, Y]. ICC2STEP is skipped because ICC is already listed,
     * and X is never added. Index 1 then gives a CMS_Mode for Y.
     */
    public TreeNode getChildAt(int childIndex) {
        Collection<IModeData> modeDatas = getModeData();
        ArrayList<CMSType> al = new ArrayList<CMSType>();

        for (IModeData modeData : modeDatas) {
            if (modeData.getType().equals(CMSType.ICC) ||
                    modeData.getType().equals(CMSType.ICC2STEP)) {
                if (al.contains(CMSType.ICC) ||
                        al.contains(CMSType.ICC2STEP)) {
                    continue;
                }
            } else if (al.contains(modeData.getType())) {
                continue;
            }

            // A type is listed only if at least one of the mode data returned for it is valid. An
            // invalid type is never added, so later entries of that type are checked again with
            // the same result.
            Collection<IModeData> modeDatas2 = getModeData(modeData.getType());

            for (IModeData md2 : modeDatas2) {
                if (!md2.isValid()) {
                    continue;
                }
                
                al.add(modeData.getType());
                break;
            }
        }
        // Builds a new CMS_Mode on every call; an index past the built list throws
        // IndexOutOfBoundsException.
        return new CMS_Mode(this, al.get(childIndex));
    }

    /**
     * Uses the same listing rules as getChildAt; any change to one must be made to the other and
     * to getIndex.
     */
    public int getChildCount() {
        Collection<IModeData> modeDatas = getModeData();
        ArrayList<CMSType> al = new ArrayList<CMSType>();

        for (IModeData modeData : modeDatas) {
            if (modeData.getType().equals(CMSType.ICC) ||
                    modeData.getType().equals(CMSType.ICC2STEP)) {
                if (al.contains(CMSType.ICC) ||
                        al.contains(CMSType.ICC2STEP)) {
                    continue;
                }
            } else if (al.contains(modeData.getType())) {
                continue;
            }
            
            Collection<IModeData> modeDatas2 = getModeData(modeData.getType());

            for (IModeData md2 : modeDatas2) {
                if (!md2.isValid()) {
                    continue;
                }
                
                al.add(modeData.getType());
                break;
            }
        }
        return al.size();
    }

    public boolean isLeaf() {
        if (getChildCount() == 0) {
            return true;
        }

        return false;
    }

    public TreeNode getParent() {
        return (WorkflowMedia) getMedia();
    }

    /**
     * Counts types in the same order as getChildAt, skipping types without valid mode data and
     * letting ICC and ICC2STEP share one entry. Nodes that are not CMS_Mode, and types not
     * found, give 0.
     */
    public int getIndex(TreeNode node) {
        if (node instanceof CMS_Mode) {
            int index = 0;
            Collection<IModeData> modeDatas = getModeData();
            ArrayList<CMSType> al = new ArrayList<CMSType>();

            for (IModeData modeData : modeDatas) {
                boolean icc = modeData.getType().equals(CMSType.ICC) ||
                        modeData.getType().equals(CMSType.ICC2STEP);
                if (icc) {
                    if (al.contains(CMSType.ICC) ||
                            al.contains(CMSType.ICC2STEP)) {
                        continue;
                    }
                } else if (al.contains(modeData.getType())) {
                    continue;
                }

                boolean valid = false;
                for (IModeData md2 : getModeData(modeData.getType())) {
                    if (md2.isValid()) {
                        valid = true;
                        break;
                    }
                }
                if (!valid) {
                    continue;
                }
                
                CMS_Mode vm = (CMS_Mode) node;

                // When the current entry is ICC or ICC2STEP, a node of either type matches it,
                // because the two share one child slot.
                if (vm.type.equals(modeData.getType()) || (icc &&
                        (vm.type.equals(CMSType.ICC) || vm.type.equals(CMSType.ICC2STEP)))) {
                    return index;
                }

                // The type is recorded and the index advanced only after the validity check and
                // the match test, so the index counts listed entries only.
                al.add(modeData.getType());
                ++index;
            }
        }

        return 0;
    }
    
    /**
     * copyFrom runs super.copyFrom again and then carries over useLegacy.
     */
    public WorkflowMode clone() {
    	WorkflowMode mode = (WorkflowMode) super.clone();
    	mode.copyFrom(this);
    	
    	return mode;
    }
}
