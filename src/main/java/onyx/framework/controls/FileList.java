package onyx.framework.controls;

import java.awt.Component;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.filechooser.FileSystemView;

/**
 * A list of files shown by name with the system's icon, filling column after column (it scrolls
 * sideways).
 */
public class FileList extends JList<File> {

	private static final long serialVersionUID = -3152646227958651218L;

	private final DefaultListModel<File> model = new DefaultListModel<File>();

	public FileList() {
		setModel(model);
		setLayoutOrientation(JList.VERTICAL_WRAP);
		setVisibleRowCount(-1);
		setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof File) {
					File file = (File) value;
					FileSystemView view = FileSystemView.getFileSystemView();
					String name = view.getSystemDisplayName(file);
					setText(name == null || name.length() == 0 ? file.getName() : name);
					setIcon(view.getSystemIcon(file));
					setToolTipText(file.getAbsolutePath());
				}
				return this;
			}
		});
	}

	/**
	 * @return the files of the list
	 */
	@Override
	public DefaultListModel<File> getModel() {
		return model;
	}
}
