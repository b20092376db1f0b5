package onyx.framework.controls.comboboxes;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * A list cell renderer that shows the given prompt text in place of a null value.
 */
public class PromptComboBoxRenderer extends DefaultListCellRenderer {
	private static final long serialVersionUID = 1L;
	private String prompt;

	public PromptComboBoxRenderer(String prompt) {
		super();
		this.prompt = prompt;
	}

	@Override
	public Component getListCellRendererComponent(
			JList<?> list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus)
	{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// The prompt replaces only the text for a null value; colours and other settings still
		// come from the normal rendering above.
		if (value == null) {
			setText(prompt);
		}
		return this;
	}
}
