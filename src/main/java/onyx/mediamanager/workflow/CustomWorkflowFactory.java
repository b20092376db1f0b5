package onyx.mediamanager.workflow;

import org.w3c.dom.NodeList;

/**
 * Makes the workflow objects of the workflow editor from their definitions in Workflow.xml.
 */
public class CustomWorkflowFactory
{
	/**
	 * Makes the workflow of the given name; a workflow being edited has no place in the create or
	 * edit sequence yet, so it is a generic one.
	 *
	 * @param name the workflow name
	 * @param featureNodes the feature nodes of the workflow definition, or null for a new
	 *            workflow without features
	 * @return the workflow
	 */
	public static CustomWorkflow getWorkflow(String name, NodeList featureNodes)
	{
		return new GenericWorkflow(name, featureNodes);
	}
}
