/*
 * Renders combo entries through the separator renderer and sets the tooltip to a file entry's
 * canonical path, clearing it for other entries.
 */
package onyx.mediamanager.steps;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JList;

import onyx.framework.controls.comboboxes.SeparatorComboBox.SeparatorComboRenderer;

class ToolTipRenderer<T> extends SeparatorComboRenderer<T> {
	private static final long serialVersionUID = -2601644623911125751L;

	@Override
    public Component getListCellRendererComponent(JList<? extends T> list,
            T value, int index, boolean isSelected, boolean cellHasFocus) {
        Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // A null value, or a canonical path that cannot be resolved, leaves the tooltip as it was.
        if (value != null) {
            if (value instanceof FileComboItem) {
                FileComboItem item = (FileComboItem)value;
                try {
                    setToolTipText(item.getFile().getCanonicalPath());
                } catch (IOException e) {
                    //unable to get canonical path, move along
                }
            } else {
                setToolTipText(null);
            }
        }
        return comp;
    }
}
