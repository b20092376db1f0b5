package onyx.mediamanager.editor;

import java.util.ArrayList;
import java.util.List;

import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.CustomWorkflow.WorkflowType;
import onyx.mediamanager.workflow.Feature;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class defines the workflow dfinition aka workflow features for a
 * specific workflow type.
 */
public abstract class WorkflowDefinition {
	/**
	 * Subclass constructors fill this list after calling super, and the list order is the order
	 * used for display and serialization.
	 */
	protected ArrayList<Feature> features = new ArrayList<Feature>();
	protected CustomWorkflow workflow;

	public WorkflowDefinition(CustomWorkflow workflow) {
		super();
		this.workflow = workflow;
	}

	/**
	 * Returns the live list rather than a copy, so changes made by callers affect this definition.
	 */
	public List<Feature> getFeatures() {
		return features;
	}

	public abstract String getName();

	public abstract WorkflowType getType();

	/**
	 * Builds a "workflow" element holding the name, the type and one
	 * "feature" element per feature; returns null if no document is given.
	 */
	public Element getAsDocumentElement(Document document) {
		// A null document yields null instead of an exception.
		if (document == null) {
			return null;
		}

		Element canonWorkflowElement = document.createElement("workflow");

		canonWorkflowElement.setAttribute("name", this.getName());
		// The type attribute stores the type's ID, not its enum name.
		canonWorkflowElement.setAttribute("type", this.getType()
				.getID());

		// One child element is written per feature, in list order, and is named by the feature
		// description.
		for (Feature feature : features) {
			Element canonFeatureElement = document.createElement("feature");
			canonFeatureElement
					.setAttribute("name", feature.getDescription());
			canonWorkflowElement.appendChild(canonFeatureElement);
		}

		return canonWorkflowElement;
	}
}
