/*
 * Lets the user enter a page name, a page type, a width and a height, and turns them into a
 * PageSize with custom access. The dialog is its own listener. accept validates the fields and
 * sets okPressed before disposing, while cancel only disposes, so callers show the dialog and then
 * check okPressed before calling getPageSize. The second constructor fills the fields from an
 * existing PageSize. It strips the custom-name prefix that getPageSize adds back, so an edited
 * name round-trips without the prefix doubling.
 */
package onyx.preflight.job;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.printer.PageSize;
import onyx.printer.PageSize.PageAccess;
import onyx.printer.PageType;

@LanguageResourceKey("preflight/job")
public class CustomPageSizeDialog extends BasicDialog implements DialogListener {
    private JTextField pageNameEdit;
    private GenericComboBox<CustomPageType> pageTypeCombo;
	private InchEdit pageWidthEdit;
	private InchEdit pageHeightEdit;

    /**
     * Stays false unless accept passes validation, and cancel leaves it false, so okPressed tells
     * callers whether getPageSize holds usable input.
     */
    private boolean okPressed = false;

    public CustomPageSizeDialog(JComponent owner) {
        super(owner, true);

        setListener(this);
        setTitle(getString("custom_page_size"));
        setView(createUI());
        setAcceptVisible(true);
        setCancelVisible(true);
        setResizable(true);
        // Automatic disposal is off so that accept can reject input and keep the dialog open;
        // accept and cancel call dispose themselves.
        setDisposeOnAction(false);
    }

    public CustomPageSizeDialog(JComponent owner, PageSize pageSize) {
        this(owner);

        String name = pageSize.getName();

        // Stored custom names begin with CUSTOM_NAME; the prefix is removed for editing because
        // getPageSize prepends it again.
        if (name.startsWith(CustomPageSizeManager.CUSTOM_NAME))
            name = name.substring(CustomPageSizeManager.CUSTOM_NAME.length());

        pageNameEdit.setText(name);
        pageWidthEdit.setmmValue(pageSize.getPaperSize().getWidth());
        pageHeightEdit.setmmValue(pageSize.getPaperSize().getHeight());
        PageType type = pageSize.getType();
        // Maps the stored PageType to a combo entry: ROLL and INFINITE_ROLL match directly, and
        // any other type, including null, shows as SHEET.
        pageTypeCombo.setSelectedItem(PageType.ROLL.equals(type) ? CustomPageType.ROLL
                : PageType.INFINITE_ROLL.equals(type) ? CustomPageType.INFINITE_ROLL : CustomPageType.SHEET);
    }

    private JComponent createUI() {
        JLabel title;
        JPanel pageInfoPanel;

        pageNameEdit = new JTextField();
        pageWidthEdit = new InchEdit();
        pageHeightEdit = new InchEdit();

        title = createBoldLabel(getString("name_colon"));
        JLabel widthTitle = createBoldLabel(getString("width_colon"));
        JLabel heightTitle = createBoldLabel(getString("height_colon"));

        JLabel pageTypeTitle = createBoldLabel(getString("page_type_colon"));
        pageTypeCombo = new GenericComboBox<CustomPageType>();
        pageTypeCombo.addItem(CustomPageType.ROLL);
        pageTypeCombo.addItem(CustomPageType.INFINITE_ROLL);
        pageTypeCombo.addItem(CustomPageType.SHEET);

        pageTypeCombo.addActionListener(this);

        pageInfoPanel = new JPanel();
        pageInfoPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 0));
        pageInfoPanel.setLayout(new SpringLayout());
        pageInfoPanel.add(title);
        pageInfoPanel.add(pageNameEdit);
        pageInfoPanel.add(pageTypeTitle);
        pageInfoPanel.add(pageTypeCombo);
        pageInfoPanel.add(widthTitle);
        pageInfoPanel.add(pageWidthEdit);
        pageInfoPanel.add(heightTitle);
        pageInfoPanel.add(pageHeightEdit);

        // Lays the eight components out as four label/field rows in two columns, in the order they
        // were added.
        SpringUtilities.makeCompactGrid(pageInfoPanel,
                4, 2,   // rows, cols
                0, 0,			//initX, initY
                15, 4);  		//xPad, yPad

        return pageInfoPanel;
    }

    private JLabel createBoldLabel(String text) {
        JLabel label = new JLabel(text);
        Font font = label.getFont();
        // OR-ing BOLD into the existing style keeps any italic the font already had.
        label.setFont(new Font(font.getName(), Font.BOLD | font.getStyle(), font.getSize()));

        return label;
    }

    public PageSize getPageSize()
    {
        PageType type = PageType.SHEET;

        // Any combo entry other than ROLL or INFINITE_ROLL yields SHEET.
        if (pageTypeCombo.getSelectedItem().equals(CustomPageType.ROLL))
            type = PageType.ROLL;
        else if (pageTypeCombo.getSelectedItem().equals(CustomPageType.INFINITE_ROLL))
            type = PageType.INFINITE_ROLL;

        String pageName = CustomPageSizeManager.CUSTOM_NAME + pageNameEdit.getText();

        // Millimetre values are cast to int, so fractions are truncated, e.g. 210.9 becomes 210.
        return new PageSize(
                pageName,
                (int) pageWidthEdit.getmmValue(), (int) pageHeightEdit.getmmValue(),
                (int) pageHeightEdit.getmmValue(),  type, PageAccess.CUSTOM, 0, 0, 0, 0, 0);
    }

    public boolean okPressed() {
        return okPressed;
    }

    public void accept() {
        // An empty name shows an error and returns early, so the dialog stays open and okPressed
        // stays false.
        if (pageNameEdit.getText() == null || pageNameEdit.getText().length() == 0) {
            JOptionPane.showMessageDialog(getDialog(), getString("invalid_page_size"), getString("invalid_page_size_title"), JOptionPane.ERROR_MESSAGE);

            return;
        }

        // A zero width or height is rejected the same way; okPressed becomes true and the dialog
        // closes only when a name is present and both sizes are non-zero.
        if (pageWidthEdit.getmmValue() == 0.0 || pageHeightEdit.getmmValue() == 0.0) {
            JOptionPane.showMessageDialog(getDialog(), getString("invalid_page_size"), getString("invalid_page_size_title"), JOptionPane.ERROR_MESSAGE);
        } else {
            okPressed = true;
            dispose();
        }
    }

    public void cancel() {
        dispose();
    }

    public void help() {
    }

    static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(CustomPageSizeDialog.class, key);
    }

    // -------------------------------------------------------------------------------
    //
    //	Enumerations
    //
    // -------------------------------------------------------------------------------
    enum CustomPageType {
        /**
         * Each entry's display text is looked up from the resources when the enum is initialised,
         * and toString returns it so the combo shows the localised names.
         */
        ROLL (getString("roll")),
        INFINITE_ROLL (getString("infinite_roll")),
        SHEET (getString("sheet"));

        private String name;


        CustomPageType (String name) {
            this.name = name;
        }

        public final String toString()
        {
            return name;
        }
    }
}
