/*
 * Wizard step that shows a panel with a wait cursor and, each time its UI is requested, creates a
 * Worker pairing the workflow editor work with its response. Both objects share the single step
 * instance: the work reads and fills its ww field, and the response reports completion to its
 * parent step.
 */
package onyx.mediamanager.steps;

import java.awt.Cursor;

import javax.swing.Icon;
import javax.swing.JComponent;

import net.jcip.annotations.GuardedBy;

import onyx.framework.activeobject.Worker;
import onyx.framework.controls.TransPanel;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.editor.WorkflowWizard;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;

/**
 * A step that launches the workflow editor wizard
 */
public class WorkflowEditorStep extends BasicStep {
	
	/**
	 * The workflow editor wizard
	 */
	WorkflowWizard ww;
	
	/**
	 * Created on first use by getInstance, whose synchronized class lock guards it.
	 */
	@GuardedBy("WorkflowEditorStep.class")
	private static WorkflowEditorStep instance;
	
	/**
	 * Gets the singleton instance
	 */
	public static synchronized WorkflowEditorStep getInstance(IWizard w, IStep ps) {
		if (instance == null) {
			instance = new WorkflowEditorStep(w, ps);
			instance.initUI();
		} else {
			// On later calls only the wizard is replaced; the parent step given here is ignored
			// and the first one is kept.
			instance.wizard = w;
		}
		
		return instance;
	}
	
    /**
     * Constructor
     * @param w the wizard containing the step
	 * @param ps the parent step
     */
    private WorkflowEditorStep(IWizard w, IStep ps) {
    	super(w, ps);
    }
	
	/**
	 * Initializes the user interface
	 */
	private void initUI() {
		topics.clear();
		// The panel stays empty and only carries the wait cursor.
		stepUI = new TransPanel();
		stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

    public JComponent getUI() {
		// A new Worker is made on every call, so each request for the UI runs the editor work
		// again.
		new Worker(new WorkflowEditorWork(this), new WorkflowEditorResponse(this));
    	return stepUI;
	}

    public String getName() {
        return StepUtils.getString("workflow_editor");
    }
    
    public Icon getSmallIcon() {
        return ImageUtil.createImageIcon(getClass(),
            "images/workflow_editor_small.png");
    }

    public Icon getLargeIcon() {
        return  ImageUtil.createImageIcon(getClass(),
            "images/workflow_editor_large.png");
    }
}
