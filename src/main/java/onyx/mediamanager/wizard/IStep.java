package onyx.mediamanager.wizard;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JComponent;

import onyx.framework.repository.NamedNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A wizard page that may hold substeps, keeps a StepState, and tracks dependencies separately for
 * each wizard it is used in.
 */
public interface IStep {
    public String getHeadline();
    public String getName();
    public String getID();

    public JComponent getUI();
    public ArrayList<ITopic> getTopics();

    public ArrayList<IStep> getSteps();

    public void setState(StepState state);
    /**
     * Implementations may write back the evaluated state, so this is not a pure read.
     */
    public StepState getState();
    public void setSubstepState(IStep step, StepState state);

    public Icon getSmallIcon();
    public Icon getLargeIcon();


    public IStep getParentStep();

    public boolean hasDynamicUI();
    public boolean hasModalUI();

    public void setCurrentWorkflowType(WorkflowType workflow);
    public WorkflowType getAllowedWorkflowType();
    public void setAllowedWorkflowType(WorkflowType workflow);

    public boolean nextClickHandled();
    public boolean backClickHandled();
    public boolean stopClickHandled();
    public boolean finishClickHandled();

    /**
     * Returning false keeps the wizard from leaving the step.
     */
    public boolean saveChanges();
    public boolean discardChanges();

    // called when the step gets changed to a different step
    public void stepChanging();
    public void prepareForDisplay();
    public void cleanup();

    public boolean isEnabled();
    public void setEnabled(boolean enabled);
    // used for some compatibility to allow the step to enable/disable any components that are not used for next/back navigation
    public void enableComponents(boolean enabled);

    public boolean needsSaving();
    public boolean isBusy();
    
    /**
     * Dependents are steps that are marked INVALID by updateDependents when this step saves
     * changes.
     */
    public void addDependentStep(IWizard wizard, IStep step);
    public void updateDependents(IWizard wizard);
    public void removeDependents(IWizard wizard);

    public void addDependency(IWizard wizard, IStep step, boolean required);
    public void removeDependencies(IWizard wizard);
    public Collection<StepDependency> getDependencies(IWizard wizard);
    /**
     * True when every required dependency is COMPLETED or INVALID.
     */
    public boolean meetsPrerequisites(IWizard wizard);
    public Collection<IStep> getMissingPrerequisites(IWizard wizard);
    
    public NamedNode saveStepStatus(NamedNode parent);
    /**
     * Returns true when the loaded node marks this step as the current one.
     */
    public boolean loadStepStatus(NamedNode parent);
    public String getShortName();

    public boolean isVisited();
    public void setVisited(boolean visited);
    
    public String getDisabledString();
    public Dimension getPreferredSize();
    
    public String getStatusPanelText();
    public ArrayList<StatusPanelEntry> getStatusPanelEntries();
    
    public ArrayList<Component> getFocusableComponents();
    public Component getDefaultFocusedComponent();
    public void setFocusedComponent(Component comp);
    public Component getFocusedComponent();
    
    public Element getAsDocumentElement(Document doc, IWizard wizard);

    /**
     * Sets whether this step is drawn in the tree view
     */
    public void drawInTree(boolean draw);
    /**
     * Returns whether this step is drawn in the tree view
     */
    public boolean isDrawnInTree();
    
    /** Method to set that the step performed a print */
    public void setPrintPerformed(boolean performed);

    /** Returns whether the step needs to evaluate mode changes */
    public boolean needsModeEvaluator();
}
