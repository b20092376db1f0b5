/*
 * Modal Swing dialog that lets the user toggle thirteen pure-hue flags: nine standard ones in a
 * 3×3 grid and four hifi ones in a 2×3 grid, beside localized descriptions and a button panel. The
 * constructor builds and sizes the layout, loads the checkboxes from the given PureHues, then
 * shows itself; because the dialog is modal, the constructor returns only after the dialog is
 * hidden. On accept, actionPerformed writes the checkbox states back into the PureHues passed in,
 * or into a new one if none was given. The caller then reads the result through getHues.
 */
package onyx.core.source.colormanagement;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import onyx.framework.controls.ButtonPanel;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

@LanguageResourceKey("core/sourcetool/colormanagment")
public class ICCPureHuesDialog  extends JDialog implements ActionListener
{
    /**
     * parent may be null, in which case the dialog keeps its default position; hues may be null,
     * which leaves every checkbox unchecked.
     */
    public ICCPureHuesDialog(JDialog parent, PureHues hues)
    {
        super(parent);
        setTitle(getString("icc_pure_hues"));
        
        setModal(true);
        setResizable(false);
        
        // content pane
        Container contentPane = getContentPane();
        // The horizontal box puts the hue panels and descriptions in one column on the left, with
        // the button panel to their right.
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.X_AXIS));
       
        JPanel content = new JPanel();
        content.setOpaque(false);
        content.setAlignmentX(Component.LEFT_ALIGNMENT);
        content.setAlignmentY(Component.TOP_ALIGNMENT);
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        content.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        
        // create pure hue check boxes
        JPanel logos = new JPanel();
        logos.setOpaque(false);
        logos.setAlignmentX(Component.LEFT_ALIGNMENT);
        logos.setAlignmentY(Component.TOP_ALIGNMENT);
        // The nine checkboxes fill this grid row by row in the order added, so the columns read
        // red, green, blue / cyan, magenta, yellow / white, black gray, black only.
        logos.setLayout(new GridLayout(3, 3, 5, 5));
        logos.setBorder(BorderFactory.createTitledBorder(getString("pure_hues")));
        
        redBtn = createCheckBox(getString("red"), logos);
        cyanBtn = createCheckBox(getString("cyan"), logos);
        whiteBtn = createCheckBox(getString("white"), logos);
        
        greenBtn = createCheckBox(getString("green"), logos);
        magentaBtn = createCheckBox(getString("magenta"), logos);
        blackGrayBtn = createCheckBox(getString("black_gray"), logos);
        
        blueBtn = createCheckBox(getString("blue"), logos);
        yellowBtn = createCheckBox(getString("yellow"), logos);
        blackOnlyBtn = createCheckBox(getString("black_only"), logos);
        
        // create hifi pure hue check boxes
        JPanel logosHifi = new JPanel();
        logosHifi.setOpaque(false);
        logosHifi.setAlignmentX(Component.LEFT_ALIGNMENT);
        logosHifi.setAlignmentY(Component.TOP_ALIGNMENT);
        logosHifi.setLayout(new GridLayout(2, 3, 5, 5));
        logosHifi.setBorder(BorderFactory.createTitledBorder(getString("pure_hifi_hues")));
        
        orangeHifiBtn = createCheckBox(getString("orange"), logosHifi);
        greenHifiBtn = createCheckBox(getString("green"), logosHifi);
        blueHifiBtn = createCheckBox(getString("blue"), logosHifi);
        redHifiBtn = createCheckBox(getString("red"), logosHifi);
        // GridLayout derives the column count from the row count and the number of components.
        // Without these two blank labels the four checkboxes would be laid out 2×2 instead of 2×3.
        logosHifi.add(new JLabel());
        logosHifi.add(new JLabel());
        
        // description
        JLabel label1 = new JLabel();
        
        // A disabled, non-editable, non-focusable text area is used instead of a label so the text
        // can word-wrap. Taking its font and disabled text color from a plain JLabel makes it look
        // like a label.
        JTextArea description1 = new JTextArea();
        description1.setFocusable(false);
        description1.setAlignmentY(Component.TOP_ALIGNMENT);
        description1.setAlignmentX(Component.LEFT_ALIGNMENT);
        description1.setFont(label1.getFont());
        description1.setOpaque(false);
        description1.setDisabledTextColor(label1.getForeground());
        description1.setEnabled(false);
        description1.setEditable(false);
        description1.setLineWrap(true);
        description1.setWrapStyleWord(true);
        description1.setText(getString("pure_hues_description1"));
        
        JLabel label2 = new JLabel();
        
        JTextArea description2 = new JTextArea();
        description2.setFocusable(false);
        description2.setAlignmentY(Component.TOP_ALIGNMENT);
        description2.setAlignmentX(Component.LEFT_ALIGNMENT);
        description2.setFont(label2.getFont());
        description2.setOpaque(false);
        description2.setDisabledTextColor(label2.getForeground());
        description2.setEnabled(false);
        description2.setEditable(false);
        description2.setLineWrap(true);
        description2.setWrapStyleWord(true);
        description2.setText(getString("pure_hues_description2"));
        
        content.add(logos);
        content.add(Box.createVerticalStrut(5));
        content.add(logosHifi);
        content.add(Box.createVerticalStrut(5));
        content.add(description1);
        content.add(Box.createVerticalStrut(3));
        content.add(description2);
        content.add(Box.createVerticalStrut(5));

        // create buttons
        buttons = new ButtonPanel(this, 0, 5, 5);
        buttons.setOpaque(false);
        buttons.setAlignmentX(Component.LEFT_ALIGNMENT);
        buttons.setAlignmentY(Component.TOP_ALIGNMENT);
        buttons.addStandardButtons(true, true, false);
        buttons.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
        
        add(content);
        add(Box.createHorizontalStrut(3));
        add(buttons);
        
        pack();
        
        // set min height
        description1.setMinimumSize(description1.getPreferredSize());
        description2.setMinimumSize(description2.getPreferredSize());

        // need to pack second time
        pack();
        
        if (parent != null)
        {
            // Offsets the dialog 5 pixels right and down from the parent's top-left corner,
            // keeping the packed size.
            setBounds(parent.getX() + 5, parent.getY() + 5, getWidth(), getHeight());
        }
        
        // Keeps the caller's object itself, not a copy, so accepting changes it in place.
        this.hues = hues;

        // sync controls
        if (hues != null)
        {
            redBtn.setSelected(hues.red);
            greenBtn.setSelected(hues.green);
            blueBtn.setSelected(hues.blue);
            cyanBtn.setSelected(hues.cyan);
            magentaBtn.setSelected(hues.magenta);
            yellowBtn.setSelected(hues.yellow);
            whiteBtn.setSelected(hues.white);
            blackGrayBtn.setSelected(hues.blackGray);
            blackOnlyBtn.setSelected(hues.blackOnly);
            orangeHifiBtn.setSelected(hues.hifiOrange);
            redHifiBtn.setSelected(hues.hifiRed);
            greenHifiBtn.setSelected(hues.hifiGreen);
            blueHifiBtn.setSelected(hues.hifiBlue);
        }
        
        // Blocks here because the dialog is modal; execution continues only after actionPerformed
        // hides the dialog.
        setVisible(true);
    }
    
    // -----------------------------------------------------------------------
    // public
    // -----------------------------------------------------------------------
    
    public PureHues getHues()
    {
        // Returns the object given to the constructor, or a new one if that was null and the user
        // accepted. After cancel it is whatever was passed in, possibly null.
        return hues;
    }
    
    // -----------------------------------------------------------------------
    // private
    // -----------------------------------------------------------------------
    
    private JCheckBox createCheckBox(String text, Container container)
    {
        JCheckBox checkbox = new JCheckBox(text);
        checkbox.setOpaque(false);
        checkbox.setAlignmentX(Component.LEFT_ALIGNMENT);
        checkbox.setAlignmentY(Component.TOP_ALIGNMENT);
        // Every checkbox reports to this dialog, but actionPerformed acts only on events from the
        // button panel.
        checkbox.addActionListener(this);
        checkbox.setFocusable(false);
        
        if (container != null)
        {
            container.add(checkbox);
        }
        
        return checkbox;
    }
    
    private String getString(String address)
    {
        return ResourceProvider.Factory.getInstance().getString(getClass(), address);
    }
    
    // -----------------------------------------------------------------------
    // implementation
    // -----------------------------------------------------------------------
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Checkbox clicks arrive here too and are ignored. Their states are read only on accept,
        // so cancelling discards any toggles.
        if (e.getSource() == buttons)
        {
            // The button panel reports the pressed button through the event ID; any other ID does
            // nothing and leaves the dialog open.
            switch (e.getID())
            {
                case 0: // accept the selection
                    if (hues == null)
                    {
                        // Created here so a dialog opened with null hues still returns a result
                        // after accept.
                        hues = new PureHues();
                    }
                    
                    hues.red = redBtn.isSelected();
                    hues.cyan = cyanBtn.isSelected();
                    hues.white = whiteBtn.isSelected();
                    
                    hues.green = greenBtn.isSelected();
                    hues.magenta = magentaBtn.isSelected();
                    hues.yellow = yellowBtn.isSelected();
                    hues.white = whiteBtn.isSelected();
                    hues.blackGray = blackGrayBtn.isSelected();
                    
                    hues.blue = blueBtn.isSelected();
                    hues.yellow = yellowBtn.isSelected();
                    hues.blackOnly = blackOnlyBtn.isSelected();
                    
                    hues.hifiOrange = orangeHifiBtn.isSelected();
                    hues.hifiRed = redHifiBtn.isSelected();
                    hues.hifiGreen = greenHifiBtn.isSelected();
                    hues.hifiBlue = blueHifiBtn.isSelected();
                    
                    setVisible(false);
                    break;
    
                case 1: // cancel
                    setVisible(false);
                    break;
            }
        }
    }
    
    private static final long serialVersionUID = 336534957176306586L;

    private JCheckBox redBtn;
    private JCheckBox greenBtn;
    private JCheckBox blueBtn;
    private JCheckBox cyanBtn;
    private JCheckBox magentaBtn;
    private JCheckBox yellowBtn;
    private JCheckBox whiteBtn;
    private JCheckBox blackGrayBtn;
    private JCheckBox blackOnlyBtn;
    
    private JCheckBox orangeHifiBtn;
    private JCheckBox redHifiBtn;
    private JCheckBox greenHifiBtn;
    private JCheckBox blueHifiBtn;

    private ButtonPanel buttons;
    /**
     * Holds the same reference the caller passed to the constructor, or the object created on
     * accept.
     */
    private PureHues hues = null;
}
