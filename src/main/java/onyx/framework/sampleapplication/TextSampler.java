package onyx.framework.sampleapplication;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import onyx.framework.controls.WrappingEditorPane;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.textfields.CharLimitTextField;
import onyx.framework.controls.textfields.DoubleTextField;
import onyx.framework.controls.textfields.FileNameTextField;
import onyx.framework.controls.textfields.IntegerTextField;
import onyx.framework.controls.textfields.NoSpecialCharTextField;

/**
 * Shows the text fields of the framework, each with a label saying what it accepts.
 */
public class TextSampler extends JPanel {

	private static final long serialVersionUID = -1207457186553208045L;

	public TextSampler() {
		JPanel fields = new JPanel(new SpringLayout());
		fields.setBorder(BorderFactory.createTitledBorder("Text Fields"));

		addRow(fields, "Plain text:", new JTextField("Some text", 20));
		addRow(fields, "Password:", new JPasswordField("secret", 20));
		addRow(fields, "Whole numbers:", new IntegerTextField("42", 20));
		addRow(fields, "Decimal numbers:", new DoubleTextField("3.14", 20));
		addRow(fields, "At most 10 characters:", new CharLimitTextField("", 20, 10));
		addRow(fields, "No special characters:", new NoSpecialCharTextField("", 20));
		addRow(fields, "File name:", new FileNameTextField("name.txt", 20, 64));
		SpringUtilities.makeCompactGrid(fields, 7, 2, 5, 5, 10, 5);

		JTextArea area = new JTextArea("A text area wraps its lines at word boundaries when line wrap is on. "
				+ "Type here to see it.", 4, 30);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		JScrollPane areaPane = new JScrollPane(area);
		areaPane.setBorder(BorderFactory.createTitledBorder("Text Area"));

		WrappingEditorPane wrapping = new WrappingEditorPane("text/plain",
				"A wrapping editor pane takes the width it is given and wraps its text there.", this);
		wrapping.setEditable(false);
		wrapping.setOpaque(false);
		wrapping.setPreferredSize(new Dimension(300, 40));
		wrapping.setBorder(BorderFactory.createTitledBorder("Wrapping Editor Pane"));

		setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));
		for (Component c : new Component[] { fields, areaPane, wrapping }) {
			((javax.swing.JComponent) c).setAlignmentX(LEFT_ALIGNMENT);
			add(c);
		}
	}

	private static void addRow(JPanel panel, String label, JTextField field) {
		JLabel l = new JLabel(label);
		l.setLabelFor(field);
		panel.add(l);
		panel.add(field);
	}
}
