package onyx.mediamanager.workflow;

import java.util.ArrayList;
import java.util.List;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.mediamanager.wizard.IWizard;

/**
 * Base class descriptor for features that can be added to the mode/media workflow
 */
@LanguageResourceKey("mediamanager/editor/features")
public abstract class Feature
{
	/** steps associated with the feature */
	protected ArrayList<StepInfo> steps = new ArrayList<StepInfo>();
	
	/** parent workflow */
	protected IWizard workflow;
	
	/** indicates whether print is performed using this feature */
	private boolean printPerformed;
	
	/** enabled flag */
	private boolean enabled = true;

	/** @param workflow parent workflow */
	public Feature(CustomWorkflow workflow){ this(workflow, false); }
	
	/** 
	 * @param workflow parent workflow
	 * @param printPerformed true if print is performed by this feature - false otherwise
	 */
	public Feature(CustomWorkflow workflow, boolean printPerformed)
	{
		// Stored as IWizard, although only a CustomWorkflow is accepted.
		this.workflow = workflow;
		this.printPerformed = printPerformed;
	}

	/** @return the step info associated with the feature */
	public List<StepInfo> getSteps()
	{
		// Returns the live list, not a copy; callers that change it change the feature.
		return steps;
	}
	
	/** @return short description describing the feature */
	public abstract String getDescription();
	
	/** @return a unique feature identifier */
	public abstract String getID();
	
	/** @return description for display with the view */
	public String toString()
	{
		return getDescription();
	}

	/**
	 * @return true if print is performed by the feature - false otherwise
	 */
	public boolean isPrintPerformed()
	{
		return printPerformed;
	}
	

	/**
	 * Sets the print performed flag
	 * @param printed true to indicate that print is performed - false otherwise
	 */
	public void setPrintPerformed(boolean printed)
	{
		printPerformed = printed;
	}

	/**
	 * @return true if feature is enabled - false otherwise
	 */
	public boolean isEnabled()
	{
		return enabled;
	}
	
	/**
	 * Indicates whether or not the feature should be enabled
	 * @param set true set the enabled flag - false otherwise
	 */
	public void setEnabled(boolean set)
	{
		enabled = set;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(obj == this)
		{
			return true;
		}
		
		if(obj instanceof Feature)
		{
			// Features are equal when their IDs match, whatever their print or enabled state; a
			// null ID on the argument throws here.
			return ((Feature)obj).getID().equals(getID());
		}
		
		return false;
	}
	
	@Override
	public int hashCode()
	{
		String id = getID();
		
		// Returns 0 for a null ID, so a feature with no ID can still be hashed.
		if(id == null)
		{
			return 0;
		}
		
		return id.hashCode();
	}
	
	protected String getString(String key)
	{
		// Strings resolve against the Feature class resource key, so subclasses share the one
		// features resource.
		return ResourceProvider.Factory.getInstance().getString(Feature.class, key);
	}
}
