package onyx.mediamanager.controls;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.Resolution;
import onyx.printer.IPrinter;
import onyx.printer.ResData;

/**
 * Adds a custom resolution to the printer, or edits a custom one: its name, its process
 * resolution and its print resolution, horizontal and vertical, in dpi.
 */
@LanguageResourceKey("mediamanager/controls")
public class AddResolutionDialog extends BasicDialog implements BasicDialog.DialogListener
{
	private static final long serialVersionUID = 5206694417063382191L;

	private static final double MAX_DPI = 9600.0;

	private final IPrinter printer;
	/** the resolution being edited, null when a new one is added */
	private final ResData resData;

	private final JTextField nameField = new JTextField(20);
	private final JSpinner processX = createSpinner();
	private final JSpinner processY = createSpinner();
	private final JSpinner printX = createSpinner();
	private final JSpinner printY = createSpinner();

	/**
	 * Adds a new custom resolution to the printer.
	 */
	public AddResolutionDialog(Component parent, IPrinter printer)
	{
		this(parent, printer, null);
	}

	/**
	 * Edits the given custom resolution of the printer.
	 */
	public AddResolutionDialog(Component parent, IPrinter printer, ResData resData)
	{
		super(parent, true);
		this.printer = printer;
		this.resData = resData;

		setTitle(getString(resData == null ? "add_resolution" : "edit_resolution"));
		if (resData != null && resData.getResolution() != null) {
			Resolution res = resData.getResolution();
			nameField.setText(res.getName());
			processX.setValue(res.getProcessResX());
			processY.setValue(res.getProcessResY());
			printX.setValue(res.getResX());
			printY.setValue(res.getResY());
		}

		JPanel view = new JPanel(new GridBagLayout());
		view.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		addRow(view, 0, "resolution_name", nameField);
		addRow(view, 1, "horizontal_process_resolution", processX);
		addRow(view, 2, "vertical_process_resolution", processY);
		addRow(view, 3, "horizontal_print_resolution", printX);
		addRow(view, 4, "vertical_print_resolution", printY);
		setView(view);

		setAcceptVisible(true);
		setCancelVisible(true);
		setDefaultButton(0);
		// The dialog stays open when the entries are refused.
		setDisposeOnAction(false);
		setListener(this);
		pack();
		setLocationRelativeTo(parent);
	}

	public void accept()
	{
		String name = nameField.getText().trim();
		if (name.length() == 0) {
			JOptionPane.showMessageDialog(this, getString("resolution_name_empty"), getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		for (ResData other : printer.getAllResData()) {
			if (other != resData && name.equals(other.getName())) {
				JOptionPane.showMessageDialog(this, getString("resolution_name_used"), getTitle(), JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		Resolution resolution = new Resolution(name, value(printX), value(printY), value(processX), value(processY));
		if (resData == null) {
			ResData added = new ResData(resolution);
			added.setCustom(true);
			added.setVisible(true);
			printer.addResData(added);
		} else {
			resData.setResolution(resolution);
		}
		dispose();
	}

	public void cancel()
	{
		dispose();
	}

	public void help()
	{
	}

	private void addRow(JPanel panel, int row, String key, Component field)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.insets = new Insets(3, 3, 3, 3);
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(getString(key)), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(field, c);
	}

	private static JSpinner createSpinner()
	{
		return new JSpinner(new SpinnerNumberModel(720.0, 1.0, MAX_DPI, 1.0));
	}

	private static double value(JSpinner spinner)
	{
		return ((Number) spinner.getValue()).doubleValue();
	}

	private static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(AddResolutionDialog.class, key);
	}
}
