package onyx.comm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JPanel;

import onyx.framework.ui.IVisualProxy;

/**
 * Panel of the folder and file ports: the path the port writes to, typed in or picked with a
 * chooser.
 */
abstract class PathProxyUI extends JPanel implements ActionListener, FocusListener, IVisualProxy
{
	private static final long serialVersionUID = 2481150391447262917L;

	private final boolean folder;
	private final JTextField pathField;
	private final JButton browseButton;

	PathProxyUI(boolean folder)
	{
		super();
		this.folder = folder;

		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		pathField = new JTextField(25);
		pathField.addActionListener(this);
		pathField.addFocusListener(this);
		browseButton = new JButton("...");
		browseButton.addActionListener(this);

		add(new JLabel(PortManager.getString(folder ? "folder_port_label" : "file_port_label")));
		add(Box.createHorizontalStrut(5));
		add(pathField);
		add(Box.createHorizontalStrut(5));
		add(browseButton);
	}

	abstract String getPath();

	abstract void setPath(String path);

	public JComponent getComponent()
	{
		return this;
	}

	public void updateProxy(Object message)
	{
		String path = getPath();
		pathField.setText(path == null ? "" : path);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == browseButton)
		{
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(folder ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
			String path = getPath();
			if (path != null && path.length() > 0)
			{
				chooser.setSelectedFile(new File(path));
			}
			int result = folder ? chooser.showOpenDialog(this) : chooser.showSaveDialog(this);
			if (result == JFileChooser.APPROVE_OPTION)
			{
				pathField.setText(chooser.getSelectedFile().getAbsolutePath());
				setPath(pathField.getText());
			}
		}
		else
		{
			setPath(pathField.getText());
		}
	}

	public void focusGained(FocusEvent e)
	{
	}

	public void focusLost(FocusEvent e)
	{
		setPath(pathField.getText());
	}
}
