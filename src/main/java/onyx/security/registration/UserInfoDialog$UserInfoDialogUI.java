/*
 * Builds the registration form panel and moves its values to and from a UserInfo record. The
 * constructor lays out a header, a twelve-row grid of labelled text fields, an optional
 * product-news opt-in, privacy links, an OEM block filled only for the "HP" setting, and a hidden
 * status line. updateData copies the widgets into a record and loadData copies a record back. Both
 * touch the OEM widgets only when the owner's hasOemPanel flag is set, because those widgets exist
 * only then. requiredFields collects the required fields so UserInfoDialog.verifyInfo can validate
 * each of them.
 */
package onyx.security.registration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import onyx.framework.controls.HyperlinkPane;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;

/**
 * Contacts/UI widgets for user info dialog.
 * 
 */
public class UserInfoDialog$UserInfoDialogUI extends JPanel {

    private static final long serialVersionUID = -4827939679742478597L;

    /**
     * Filled by addFormElement in creation order and package-visible so UserInfoDialog.verifyInfo
     * can walk it. After the constructor it holds six fields: email, first name, last name,
     * company, country and place of purchase.
     */
    LinkedList<UserInfoDialog$FormField> requiredFields;
    private UserInfoDialog dialog;
    
    private UserInfoDialog$FormField emailAddress;
    private UserInfoDialog$FormField firstName;
    private UserInfoDialog$FormField lastName;
    private UserInfoDialog$FormField companyName;
    private UserInfoDialog$FormField phoneNumber;
    private UserInfoDialog$FormField streetAddress;
    private UserInfoDialog$FormField streetAddress2;
    private UserInfoDialog$FormField city;
    private UserInfoDialog$FormField stateProvinceRegion;
    private UserInfoDialog$FormField country;
    private UserInfoDialog$FormField zipPostal;
    private UserInfoDialog$FormField placeOfPurchase;
    
    /**
     * notifyMe stays null when the constructor's isVisible is false. updateData and loadData check
     * for that before using it.
     */
    private JCheckBox notifyMe;
    /**
     * These three widgets are created only in the "HP" branch and stay null otherwise.
     * updateOemCheckState dereferences notifyFromOem and oemRequestText, so it may run only when
     * owner.hasOemPanel is true.
     */
    JCheckBox shareInfoOem;
    private JCheckBox notifyFromOem;
    JTextArea oemRequestText;
    
    private JLabel statusLabel;
    
    /**
     * The constructor reads oemSafeHarbor from dialog but writes hasOemPanel to owner. updateData
     * and loadData read the flag from owner.
     */
    private UserInfoDialog owner;

    /**
     * Constructor.
     * 
     * @param dialog parent floating window (contains this gui)
     * @param owner basic dialog (contains this data)
     * @param headerText descriptive text to display at top of panel
     * @param isVisible true to show the product information opt-in
     */
    protected UserInfoDialog$UserInfoDialogUI(UserInfoDialog dialog, UserInfoDialog owner,
            String headerText, boolean isVisible) {
        super();
        
        this.dialog = dialog;
        this.owner = owner;
        requiredFields = new LinkedList<UserInfoDialog$FormField>();
        
        setLayout(new StackedBorderLayout());
        setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        
        JPanel formPanel = new JPanel();
        formPanel.setLayout(new SpringLayout());
        
        // header panel
        if (headerText != null && headerText.length() != 0) {
            JTextArea textArea = new JTextArea(headerText);
            
            // Gives the header the default label font. The other wrapped text areas keep the
            // JTextArea font.
            textArea.setFont(new JLabel().getFont());
            setWrappedText(textArea);
        
            add(textArea, BorderLayout.NORTH);
        }
        
        add(Box.createVerticalStrut(10), BorderLayout.NORTH);
        
        // create all of the fields 
        emailAddress = new UserInfoDialog$FormField(true, ".+@.+\\.[a-z]+");
        addFormElement(formPanel, UserInfoDialog.getString("emailAddress"), emailAddress);
        
        // A required field with an empty pattern gets a validator that only checks the text is
        // non-empty. Fields built with no arguments are optional and never block submission.
        firstName = new UserInfoDialog$FormField(true, "");        
        addFormElement(formPanel, UserInfoDialog.getString("firstName"), firstName);
        
        lastName = new UserInfoDialog$FormField(true, "");
        addFormElement(formPanel, UserInfoDialog.getString("lastName"), lastName);
        
        companyName = new UserInfoDialog$FormField(true, "");
        addFormElement(formPanel, UserInfoDialog.getString("companyName"), companyName);
        
        phoneNumber = new UserInfoDialog$FormField();
        addFormElement(formPanel, UserInfoDialog.getString("phoneNumber"), phoneNumber);
        
        streetAddress = new UserInfoDialog$FormField();
        streetAddress2 = new UserInfoDialog$FormField();
        addFormElement(formPanel, UserInfoDialog.getString("streetAddress"), streetAddress);
        // The second address line gets an empty caption so its row still has three cells.
        addFormElement(formPanel, "", streetAddress2);
        
        city = new UserInfoDialog$FormField();
        addFormElement(formPanel, UserInfoDialog.getString("city"), city);
        
        stateProvinceRegion = new UserInfoDialog$FormField();
        addFormElement(formPanel, UserInfoDialog.getString("stateProvinceRegion"), stateProvinceRegion);
        
        country = new UserInfoDialog$FormField(true, "");
        addFormElement(formPanel, UserInfoDialog.getString("country"), country);
        
        zipPostal = new UserInfoDialog$FormField();
        addFormElement(formPanel, UserInfoDialog.getString("zipPostal"), zipPostal);
        
        placeOfPurchase = new UserInfoDialog$FormField(true, "");
        addFormElement(formPanel, UserInfoDialog.getString("placeOfPurchase"), placeOfPurchase);
        
        // lay out the form neatly
        SpringUtilities.makeCompactGrid(formPanel, 12, 3, 0, 0, 10, 3);
        // The compact grid above expects 12 rows of 3 cells. Each of the twelve addFormElement
        // calls adds a caption, the field and its marker, so adding or removing a field means
        // changing the row count too.
        add(formPanel, BorderLayout.NORTH);
        
        // required field text
        String requiredText = UserInfoDialog.getString("required");
        
        JLabel requiredField = new JLabel(requiredText, SwingConstants.RIGHT);     
        requiredField.setHorizontalTextPosition(SwingConstants.RIGHT);
        
        add(requiredField, BorderLayout.NORTH);
        
        if (isVisible) {
            // notify me about product related information
            String optionText = UserInfoDialog.getString("notifyMe");
            
            notifyMe = new UserInfoDialog$NoPaddingCheckBox(optionText);
            notifyMe.setAlignmentX(Component.LEFT_ALIGNMENT);
            
            add(notifyMe, BorderLayout.NORTH);
        }
        
        // handle the onyx privacy statement - onyx_privacy_url 
        String linkText = UserInfoDialog.getString("onyx_privacy");
        URL url = Customizer.getInstance().getURL("onyx_privacy_url");
        
        try {
            // HyperlinkPane can throw IOException. In that case the link is left out, a warning is
            // logged and the rest of the panel is still built.
            JEditorPane panel = new HyperlinkPane(url, linkText);
            panel.setAlignmentX(Component.LEFT_ALIGNMENT);
            
            add(panel, BorderLayout.NORTH);
        } catch (IOException e) {
            ErrorLog.getInstance().logWarning(e.getMessage());
        }
        
        // vertical box model: add spacing between onyx text and oem panel (if present)
        add(Box.createVerticalStrut(5), BorderLayout.NORTH);

        // An OEM panel is added for any non-empty oem_safe_harbor setting. Its contents and the
        // hasOemPanel flag come only with the value "HP"; any other value adds an empty panel.
        if (dialog.oemSafeHarbor != null && dialog.oemSafeHarbor.length() != 0) {
            // keep track of whether the oem checkboxes exist (only the value below builds them)
            this.owner.hasOemPanel = dialog.oemSafeHarbor.equals("HP");
            
            JPanel oemSafeHarborPanel = new JPanel();
            
            oemSafeHarborPanel.setLayout(new StackedBorderLayout(5, 5));
            
            if (dialog.oemSafeHarbor.equals("HP")) {
                // add the HP oem safe harbor privacy information
                JPanel checkPanel = new JPanel();
                
                checkPanel.setLayout(new BoxLayout(checkPanel, BoxLayout.Y_AXIS));
                
                shareInfoOem = new UserInfoDialog$NoPaddingCheckBox("");
                // Checking or unchecking the sharing box enables the secondary opt-in and sets it
                // to the same state. Unchecking sharing therefore also clears the request for OEM
                // information.
                shareInfoOem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        updateOemCheckState(shareInfoOem.isSelected());
                    }
                });
                checkPanel.add(shareInfoOem);
                checkPanel.add(Box.createVerticalGlue());
                
                oemSafeHarborPanel.add(checkPanel, BorderLayout.WEST);
                
                JTextArea textArea = new JTextArea(UserInfoDialog.getString("share_info_oem_hp"));
                
                setWrappedText(textArea);
            
                oemSafeHarborPanel.add(textArea, BorderLayout.CENTER);
                
                try {
                    JEditorPane oemPrivacyPanel = new HyperlinkPane(Customizer.getInstance().getURL("oem_privacy_url"), "");
                    oemPrivacyPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
                    oemPrivacyPanel.setBorder(BorderFactory.createEmptyBorder(0, 22, 0, 0));
                    
                    oemSafeHarborPanel.add(oemPrivacyPanel, BorderLayout.SOUTH);
                } catch (IOException e) {
                    ErrorLog.getInstance().logWarning(e.getMessage());
                }
                                
                // add the secondary opt-in decision
                JPanel notifyFromOemPanel = new JPanel();
                
                notifyFromOemPanel.setLayout(new StackedBorderLayout());
                                
                JPanel notifyFromOemCheckPanel = new JPanel();
                
                notifyFromOemCheckPanel.setLayout(new BoxLayout(notifyFromOemCheckPanel, BoxLayout.Y_AXIS));
                
                // indent the secondary opt-in
                notifyFromOemPanel.setBorder(BorderFactory.createEmptyBorder(5, 15, 10, 0));
                
                notifyFromOem = new UserInfoDialog$NoPaddingCheckBox("");
                notifyFromOemCheckPanel.add(notifyFromOem);
                notifyFromOemCheckPanel.add(Box.createVerticalGlue());
                
                notifyFromOemPanel.add(notifyFromOemCheckPanel, BorderLayout.WEST);
                
                String requestOemText = UserInfoDialog.getString("product_info_oem_hp");
                
                oemRequestText = new JTextArea(requestOemText);
                
                setWrappedText(oemRequestText);
            
                notifyFromOemPanel.add(oemRequestText, BorderLayout.CENTER);
                                
                // secondary opt-in goes below the first
                oemSafeHarborPanel.add(notifyFromOemPanel, BorderLayout.SOUTH);
                                
                // add the Designjet text
                String designjetText = UserInfoDialog.getString("info_oem_hp_designjet");
                
                JTextArea designjetArea = new JTextArea(designjetText);
                
                setWrappedText(designjetArea);
                
                oemSafeHarborPanel.add(designjetArea, BorderLayout.SOUTH);
                
                // now add the link
                try {
                    JEditorPane designjetSelectPanel = new HyperlinkPane(Customizer.getInstance().getURL("oem_product_url"), "");
                    designjetSelectPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
                    
                    oemSafeHarborPanel.add(designjetSelectPanel, BorderLayout.SOUTH);
                } catch (IOException e) {
                    ErrorLog.getInstance().logWarning(e.getMessage());
                }
            }
            
            add(oemSafeHarborPanel, BorderLayout.NORTH);
            
            // secondary opt-in starts disabled
            if (this.owner.hasOemPanel) {
                // This runs only after the checkboxes exist. With false, the secondary opt-in and
                // its text start disabled and unchecked until sharing is chosen.
                updateOemCheckState(false);
            }
        }
        
        JPanel statusContainer = new JPanel();
        statusContainer.setLayout(new BoxLayout(statusContainer, BoxLayout.X_AXIS));
        
        // used to display information (errors from request, connection problems, etc)
        statusLabel = new JLabel();
        // The status line is red and hidden until showStatus receives text.
        statusLabel.setForeground(Color.RED);
        statusLabel.setVisible(false);
        
        statusContainer.add(statusLabel);
        
        add(statusContainer, BorderLayout.NORTH);
        
        add(Box.createVerticalStrut(10), BorderLayout.NORTH);
    }

    /**
     * Updates user info from gui data.
     * 
     * @param info contact information to be updated 
     */
    protected void updateData(UserInfoDialog$UserInfo info) {
        // Field texts are copied as typed, without trimming; checking them is left to verifyInfo.
        info.emailAddress = emailAddress.getText();
        info.firstName = firstName.getText();
        info.lastName = lastName.getText();
        info.companyName = companyName.getText();
        info.phoneNumber = phoneNumber.getText();
        info.streetAddress = streetAddress.getText();
        info.streetAddress2 = streetAddress2.getText();
        info.city = city.getText();
        info.stateProvinceRegion = stateProvinceRegion.getText();
        info.country = country.getText();
        info.zipPostal = zipPostal.getText();
        info.placeOfPurchase = placeOfPurchase.getText();
        
        // When notifyMe was not built, info.reqProductInfo keeps its previous value.
        if (notifyMe != null) {
            info.reqProductInfo = notifyMe.isSelected();
        }
        
        if (owner.hasOemPanel) {
            info.shareInfoOem = shareInfoOem.isSelected();
            
            // keep the user's choice on the secondary opt-in
            info.reqProductInfoOem = info.shareInfoOem && notifyFromOem.isSelected();
            
            updateOemCheckState(info.shareInfoOem);
            notifyFromOem.setSelected(info.reqProductInfoOem);
        }
        
        updateUI();
    }

    /**
     * Fills the gui from user info.
     * 
     * @param info contact information to display
     */
    protected void loadData(UserInfoDialog$UserInfo info) {
        // JTextComponent.setText with null clears the field, so null values, as left by fromXML on
        // a missing file, show as empty fields.
        emailAddress.setText(info.emailAddress);
        firstName.setText(info.firstName);
        lastName.setText(info.lastName);
        companyName.setText(info.companyName);
        phoneNumber.setText(info.phoneNumber);
        streetAddress.setText(info.streetAddress);
        streetAddress2.setText(info.streetAddress2);
        city.setText(info.city);
        stateProvinceRegion.setText(info.stateProvinceRegion);
        country.setText(info.country);
        zipPostal.setText(info.zipPostal);
        placeOfPurchase.setText(info.placeOfPurchase);
        
        if (notifyMe != null) {
            notifyMe.setSelected(info.reqProductInfo);
        }
        
        if (owner.hasOemPanel) {
            shareInfoOem.setSelected(info.shareInfoOem);
            // This also copies the sharing choice into the owner's own record, whichever record
            // was passed in.
            owner.userInfo.shareInfoOem = info.shareInfoOem;
            
            // updateOemCheckState selects the secondary box whenever sharing is on, and the stored
            // choice then replaces that. With sharing off the box ends disabled and unchecked,
            // whatever info.reqProductInfoOem holds.
            updateOemCheckState(info.shareInfoOem);
            
            if (info.shareInfoOem) {
                notifyFromOem.setSelected(info.reqProductInfoOem);
            }
        }
        
        updateUI();
    }

    /**
     * Handles the enabled state of the secondary opt-in check box
     * @param enabled state of second check box
     */
    final void updateOemCheckState(boolean enabled) {
        // Enabling and selecting move together, so any call discards the user's current secondary
        // choice. Callers that must keep it, as updateData does, have to save it first and restore
        // it afterwards.
        notifyFromOem.setEnabled(enabled);
        
        // secondary opt-in follows the first
        notifyFromOem.setSelected(enabled);
        
        oemRequestText.setEnabled(enabled);
    }
    
    /**
     * Sets up JLabel and other visual elements for a form.
     * @param form panel that will be rendered
     * @param text text to display next to element
     * @param element visual element to render
     */
    private void addFormElement(JPanel form, String text, UserInfoDialog$FormField element) {
        // Each call adds three cells in grid order: caption, field, and the marker label, which is
        // "*" for required fields and empty otherwise. validateInput recolors that marker red or
        // black.
        form.add(new JLabel(text));
        form.add(element);
        form.add(element.getRequiredLabel());
        
        if (element.isRequired) {
            requiredFields.add(element);
        }
    }
    
    /**
     * Sets the text area with properties that allow it to wrap correctly.
     * 
     * @param textArea to set
     */
    private void setWrappedText(JTextArea textArea) {
        // The area wraps at word boundaries and is read-only, transparent and borderless, so it
        // displays like multi-line label text.
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setOpaque(false);
        textArea.setBorder(null);
        textArea.setEditable(false);
    }
    
    /**
     * Shows or hides status text.
     * 
     * @param status to display, or null to hide text
     */
    protected void showStatus(String status) {
        // Hiding leaves the previous text in the label, and the next non-null call replaces it.
        if (status == null) {
            statusLabel.setVisible(false);
        } else {
            // show new text
            statusLabel.setText(status);
            statusLabel.setVisible(true);
        }
    }
}
