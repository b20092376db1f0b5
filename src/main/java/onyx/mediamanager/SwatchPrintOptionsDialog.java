/*
 * Builds a modal dialog of print options with a Basic tab, an Advanced tab, a show-before-printing
 * checkbox and a Print button, all stacked vertically. Both constructors delegate to createUI.
 * createUI assembles the tabs through small factory helpers that share transparency, left
 * alignment and SPACING borders. Every piece of text is looked up through getString under this
 * class. In the Advanced tab, a change listener on the spinner keeps the difference label current
 * through updateDifference.
 */
package onyx.mediamanager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Formatter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.Customizer;

/**
 * A dialog that allows the user to select which options should be used during
 * the swatch printing process.
 */
@LanguageResourceKey("mediamanager")
public class SwatchPrintOptionsDialog extends JDialog {
	private static final long serialVersionUID = -7474871367243336556L;

	private JCheckBox showDialogCheck;
	private JComboBox<String> colorDeviceCombo;
	private JComboBox<String> pageSizeCombo;

	private JCheckBox printLabelCheck;
	private JCheckBox printReflectedCheck;
	private JCheckBox rotateSwatchCheck;
	
	private IntegerEdit patchesSpinner;
	private JLabel differenceLabel;
	/**
	 * Resolved once at class load and later formatted with one Float argument.
	 */
	private final static String diffFormatString = getString("patch_difference_fmt");
		
	private final static int SPACING = 10;
	/**
	 * Read once at class load and shared by every dialog instance.
	 */
	private final static Color backgroundColor = Customizer.getInstance().getColor("standard_color");

	/**
	 * Creates the swatch options dialog.
	 * @param parent  A {@link Frame} to attach the dialog to.
	 */
	public SwatchPrintOptionsDialog(Frame parent) {
		// The third argument makes the dialog modal.
		super(parent, getString("swatch_print_options"), true);
		createUI();
	}

	/**
	 * Creates the swatch options dialog.
	 * @param parent  A {@link Dialog} to attach the dialog to.
	 */
	public SwatchPrintOptionsDialog(Dialog parent) {
		super(parent, getString("swatch_print_options"), true);
		createUI();
	}

	private void createUI()
	{
		setResizable(false);
		setBackground(backgroundColor);
		
		JPanel base = createBasePanel();
		// The vertical BoxLayout stacks the tabs, the checkbox and the button row.
		base.setLayout(new BoxLayout(base, BoxLayout.Y_AXIS));
		
		JTabbedPane tabs = new JTabbedPane();
		tabs.setBackground(backgroundColor);
		// Every child of a vertical BoxLayout here uses LEFT_ALIGNMENT. Mixing alignments would
		// make BoxLayout offset the children from one another.
		tabs.setAlignmentX(Component.LEFT_ALIGNMENT);
		tabs.addTab(getString("basic"), createBasicOptions());
		tabs.addTab(getString("advanced"), createAdvancedOptions());
		
		showDialogCheck = createCheckBox(getString("show_before_printing_swatches"));
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		buttonPanel.setOpaque(false);
		
		JButton printButton = new JButton(getString("print"));
		printButton.setOpaque(false);
		printButton.setFocusPainted(false);
		printButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		printButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {/*unimplemented*/}
		});
		buttonPanel.add(printButton);
		
		base.add(tabs);
		base.add(showDialogCheck);
		base.add(buttonPanel);
		
		this.add(base);
		// pack runs after all contents are added, so the size comes from their preferred sizes.
		// setResizable(false) keeps that size.
		this.pack();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
	
	private JPanel createBasePanel()
	{
		JPanel p = new JPanel();
		p.setOpaque(false);
		p.setAlignmentX(Component.LEFT_ALIGNMENT);
		p.setBorder(BorderFactory.createEmptyBorder(SPACING, SPACING, SPACING, SPACING));
		return p;
	}
	
	/**
	 * Setting the maximum size equal to the preferred size stops BoxLayout from stretching the
	 * combo past 400x22.
	 */
	private <T> JComboBox<T> createBaseComboBox() {
		JComboBox<T> combo = new JComboBox<T>();
		combo.setAlignmentX(Component.LEFT_ALIGNMENT);
		combo.setPreferredSize(new Dimension(400, 22));
		combo.setMaximumSize(combo.getPreferredSize());
		return combo;
	}
	
	/**
	 * Transparent, with no focus ring and left-aligned, so it matches the other stacked
	 * components.
	 */
	private JCheckBox createCheckBox(String text) {
		JCheckBox c = new JCheckBox(text);
		c.setOpaque(false);
		c.setFocusPainted(false);
		c.setAlignmentX(Component.LEFT_ALIGNMENT);
		return c;
	}
	
	private JPanel createBasicOptions()
	{
		JPanel p = createBasePanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
	
		p.add(new JLabel(getString("color_sampling_device")));
		colorDeviceCombo = createBaseComboBox();
		p.add(colorDeviceCombo);
		p.add(Box.createVerticalStrut(SPACING));
		
		p.add(new JLabel(getString("page_size")));
		pageSizeCombo = createBaseComboBox();
		p.add(pageSizeCombo);
		p.add(Box.createVerticalStrut(20));
		
		printLabelCheck = createCheckBox(getString("print_label"));
		printReflectedCheck = createCheckBox(getString("print_reflected"));
		rotateSwatchCheck = createCheckBox(getString("rotate_swatch"));
		
		p.add(printLabelCheck);
		p.add(printReflectedCheck);
		p.add(rotateSwatchCheck);
		
		return p;
	}
	
	private JPanel createAdvancedOptions()
	{
		JPanel p = createBasePanel();
		p.setLayout(new StackedBorderLayout());
		JPanel north = createBasePanel();
		north.setLayout(new BoxLayout(north, BoxLayout.X_AXIS));
		
		// The spinner's maximum size equals its preferred size, for the same no-stretch reason as
		// the combos.
		patchesSpinner = new IntegerEdit(31, 1, Integer.MAX_VALUE, 1);
		patchesSpinner.setAlignmentX(Component.LEFT_ALIGNMENT);
		patchesSpinner.setPreferredSize(new Dimension(60, 22));
		patchesSpinner.setMaximumSize(patchesSpinner.getPreferredSize());
		patchesSpinner.getEditor().setBorder(BorderFactory.createEmptyBorder());
		// Recomputes the label on every value change.
		patchesSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				updateDifference();
			}
		});
		
		differenceLabel = new JLabel();
		// Fills the label before any user change. It runs only after both fields are assigned,
		// which is when the null guard lets it through.
		updateDifference();
		
		north.add(patchesSpinner);
		north.add(Box.createHorizontalStrut(5));
		north.add(differenceLabel);
		north.add(Box.createHorizontalGlue());
		
		p.add(new JLabel(getString("patches_per_ink")), BorderLayout.NORTH);
		p.add(north, BorderLayout.NORTH);
		
		return p;
	}
	
	/**
	 * Shows 100 / (patches + 1) as a percentage step using float division. For example, 31 patches
	 * gives 100 / 32 = 3.125.
	 */
	final void updateDifference() {
		if (patchesSpinner != null && differenceLabel != null) {
			StringBuffer buf = new StringBuffer();
			// The Formatter writes into buf, and closing it releases it once the text is built.
			Formatter f = new Formatter(buf);
			f.format(diffFormatString, Float.valueOf(100.0f / (patchesSpinner.getValue().intValue() + 1)));
			f.close();
			differenceLabel.setText(buf.toString());
		}
	}
	
	/**
	 * Looks up text by this class and key, so the static fields and the constructors' super calls
	 * can use it before any instance exists.
	 */
	private static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(SwatchPrintOptionsDialog.class, key);
	}
}
