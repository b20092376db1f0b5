/*
 * Wraps one entry of a step's status panel as a Swing component: either a caller-supplied
 * component tagged COMPONENT_TYPE, or a JLabel showing a string value tagged STRING_TYPE, whose
 * tooltip is a RoundedLabelToolTip built from the description.
 */
package onyx.mediamanager.wizard;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;

import onyx.framework.controls.RoundedLabelToolTip;

/**
 * This class creates components that contain non-editable status information strings
 */
public class StatusPanelEntry {

	public static final int STRING_TYPE = 0;
	public static final int COMPONENT_TYPE = 1;

	private int type = STRING_TYPE;
	private Component component;

	public StatusPanelEntry(Component component) {
		this.type = COMPONENT_TYPE;
		this.component = component;
	}

	public StatusPanelEntry(String value, final String description) {
		this.type = STRING_TYPE;
		JLabel value_lbl = new JLabel(value){
			private static final long serialVersionUID = -152951764568928816L;

			@Override
            public JToolTip createToolTip() {
				JLabel label = new JLabel(description, null, SwingConstants.LEFT);
				RoundedLabelToolTip toolTip = new RoundedLabelToolTip(label);
				toolTip.setComponent(this);
				return toolTip;
			}
		};
		// Swing only shows a tooltip for a component with non-null tooltip text, so this call is
		// still needed for createToolTip to be used.
		value_lbl.setToolTipText(description);
		this.component = value_lbl;
	}

	public Component getComponent() {
		return component;
	}

	public int getType() {
		return type;
	}
}
