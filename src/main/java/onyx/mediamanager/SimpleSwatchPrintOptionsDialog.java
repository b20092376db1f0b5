/*
 * Modal dialog that lays out swatch print options in one column. At the top is a black-framed
 * group with a page-size combo box and checkboxes for printing the label, printing reflected and
 * rotating the swatch. Below it come a checkbox for showing the dialog before printing and a Print
 * button. Both constructors pass a localized title and modality to JDialog and then call createUI,
 * which builds the controls through small helpers that make them left-aligned. All visible text
 * comes from getString, which looks up keys in the resource bundle tied to this class.
 */
package onyx.mediamanager;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.Customizer;

/**
 * Dialog for choosing swatch print options.
 */
@LanguageResourceKey("mediamanager")
public class SimpleSwatchPrintOptionsDialog extends JDialog
{
    // ------------------------------ FIELDS ------------------------------
    
    private static final long serialVersionUID = -2658084402972673977L;

    /**
     * This checkbox sits below the framed options group rather than inside it.
     */
    private JCheckBox showDialogCheck;

    private JComboBox<Object> pageSizeCombo;
    private JCheckBox printLabelCheck;
    private JCheckBox printReflectedCheck;
    private JCheckBox rotateSwatchCheck;
    /**
     * Padding in pixels around the panels; the gap under the combo box is twice this value.
     */
    private static final int SPACING = 10;
    /**
     * Read once when the class loads and shared by every instance.
     */
    private static final Color backgroundColor = Customizer.getInstance().getColor(
            "standard_color");

    /**
     * Constructs a swatch print options dialog with a parent frame as an input.
     * 
     * @param parentFrame The parent frame of the dialog.
     */
    public SimpleSwatchPrintOptionsDialog(Frame parentFrame)
    {
        // getString is static, so the title can be looked up before the superclass constructor
        // runs. The true argument makes the dialog modal.
        super(parentFrame, getString("swatch_print_options"), true);
        createUI();
    }

    /**
     * Constructs a swatch print options dialog with a parent dialog as an input.
     * 
     * @param parentDialog The parent dialog of this dialog.
     */
    public SimpleSwatchPrintOptionsDialog(Dialog parentDialog)
    {
        super(parentDialog, getString("swatch_print_options"), true);
        createUI();
    }

    /**
     * Builds the dialog's controls.
     */
    private void createUI()
    {
        // The size is fixed; the pack call at the end of this method sizes the dialog to its
        // contents.
        setResizable(false);
        setBackground(backgroundColor);
        JPanel basePanel = createBasePanel();
        // BoxLayout needs its target panel, so it is set after the panel exists. Y_AXIS stacks the
        // option group, the checkbox and the button row from top to bottom.
        basePanel.setLayout(new BoxLayout(basePanel, BoxLayout.Y_AXIS));

        final JPanel basicOptionsPanel = createBasicOptions();

        showDialogCheck = createCheckBox(getString("show_before_printing_swatches"));

        final JPanel buttonPanel = new JPanel();
        // A Y-axis BoxLayout places children by their alignmentX, so the children of basePanel are
        // set to LEFT_ALIGNMENT to keep them flush left.
        buttonPanel.setAlignmentX(LEFT_ALIGNMENT);
        buttonPanel.setOpaque(false);

        JButton printButton = new JButton(getString("print"));
        printButton.setOpaque(false);
        printButton.setFocusPainted(false);
        printButton.setAlignmentX(LEFT_ALIGNMENT);
        printButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
            }
        });

        buttonPanel.add(printButton);

        basePanel.add(basicOptionsPanel);

        basePanel.add(showDialogCheck);
        basePanel.add(buttonPanel);
        add(basePanel);
        // pack runs after every control is added, so the dialog takes their combined preferred
        // size.
        pack();
        // Closing the window disposes of the dialog rather than only hiding it.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * @return Dialog's base panel
     */
    private JPanel createBasePanel()
    {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setAlignmentX(LEFT_ALIGNMENT);
        panel.setBorder(BorderFactory.createEmptyBorder(SPACING, SPACING, SPACING, SPACING));
        return panel;
    }

    private <T> JComboBox<T> createBaseComboBox()
    {
        JComboBox<T> comboBox = new JComboBox<T>();
        comboBox.setAlignmentX(LEFT_ALIGNMENT);
        // Setting the maximum size to the preferred 400 by 22 keeps BoxLayout from stretching the
        // combo box to fill the panel.
        comboBox.setPreferredSize(new Dimension(400, 22));
        comboBox.setMaximumSize(comboBox.getPreferredSize());
        return comboBox;
    }

    private JCheckBox createCheckBox(String text)
    {
        JCheckBox checkBox = new JCheckBox(text);
        checkBox.setOpaque(false);
        checkBox.setFocusPainted(false);
        checkBox.setAlignmentX(LEFT_ALIGNMENT);
        return checkBox;
    }

    private JPanel createBasicOptions()
    {
        JPanel basicOptionsPanel = createBasePanel();
        basicOptionsPanel.setLayout(new BoxLayout(basicOptionsPanel, BoxLayout.Y_AXIS));
        // Replaces the plain padding from createBasePanel with a black line around the same
        // padding.
        basicOptionsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(SPACING, SPACING,
                SPACING, SPACING)));
        JLabel pageSize = new JLabel(getString("page_size"));
        basicOptionsPanel.add(pageSize);

        pageSizeCombo = createBaseComboBox();
        basicOptionsPanel.add(pageSizeCombo);
        // Leaves 20 pixels between the combo box and the checkboxes.
        basicOptionsPanel.add(Box.createVerticalStrut(SPACING * 2));

        printLabelCheck = createCheckBox(getString("print_label"));
        printReflectedCheck = createCheckBox(getString("print_reflected"));
        rotateSwatchCheck = createCheckBox(getString("rotate_swatch"));

        basicOptionsPanel.add(printLabelCheck);
        basicOptionsPanel.add(printReflectedCheck);
        basicOptionsPanel.add(rotateSwatchCheck);
        return basicOptionsPanel;
    }

    /**
     * Convenience method for getting a string out of the resource bundle.
     * 
     * @param key The key for the string in the resource bundle.
     * @return String A localized version of the string.
     */
    private static String getString(String key)
    {
        // The lookup is keyed by this class, so the strings come from the bundle associated with
        // it.
        return ResourceProvider.Factory.getInstance().getString(
                SimpleSwatchPrintOptionsDialog.class, key);
    }
}
