package onyx.cutserver.admin;

import java.awt.Component;
import java.awt.Dimension;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import onyx.core.admin.AdminTab;
import onyx.core.admin.TabState;
import onyx.framework.controls.comboboxes.LanguageComboBox;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminDialogUpdateMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;

/**
 * Сlass is responsible for the look of dialogue window settings.
 */
@LanguageResourceKey("cutserver/admin")
public class AppearanceTab implements AdminTab, ISubscriber {

    /**
     * Settings tab for units, precision, language and display options. Each setting is kept twice:
     * a field holding the last loaded or saved value and a control holding the user's edit. save()
     * writes only the settings whose two copies differ, and revert() copies the fields back into
     * the controls.
     */
    private JPanel mainPanel;
    private JRadioButton metricRadio;
    private JRadioButton englishRadio;
    private JCheckBox rulerCheckBox;
    private JCheckBox deleteWarningCheckBox;
    private JCheckBox showFeedDirectionCB;
    private JCheckBox showBowingCB;
    private JCheckBox animateCB;
    private IntegerEdit precisionSpinner;
    private LanguageComboBox languageCombo;

    /**
     * These fields are the last loaded or saved values, not the live control state. save()
     * compares against them to decide what changed.
     */
    private boolean metric;
    private boolean rulerEnabled;
    private boolean displayDeleteWarning;
    private boolean showFeedDirection;
    private boolean showBowingUI;
    private boolean animate;
    private int precision;
    private String language;

    /**
     * Constructor to create new class.
     */
    public AppearanceTab() {
        // Load the settings.
        this.load();

        //setup ruler 
        this.rulerCheckBox = new JCheckBox(this.getString("ruler_enabled"));
        // Every checkbox and radio button in this tab is made non-focusable, so none of them can
        // be reached with the keyboard focus.
        this.rulerCheckBox.setFocusable(false);
        this.rulerCheckBox.setSelected(this.rulerEnabled);

        //setup delete warning checkbox
        this.deleteWarningCheckBox = new JCheckBox(this.getString("delete_warning"));
        this.deleteWarningCheckBox.setFocusable(false);
        this.deleteWarningCheckBox.setSelected(this.displayDeleteWarning);

        //setup show feed direction checkbox
        this.showFeedDirectionCB = new JCheckBox(this.getString("show_feed_direction"));
        this.showFeedDirectionCB.setFocusable(false);
        this.showFeedDirectionCB.setSelected(this.showFeedDirection);

        //setup show bowing checkbox
        this.showBowingCB = new JCheckBox(this.getString("show_bowing_ui"));
        this.showBowingCB.setFocusable(false);
        this.showBowingCB.setSelected(this.showBowingUI);

        //setup animate cut paths checkbox
        this.animateCB = new JCheckBox(this.getString("animate_cut_paths"));
        this.animateCB.setFocusable(false);
        this.animateCB.setSelected(this.animate);


        //setup metric radio button
        this.metricRadio = new JRadioButton(this.getString("metric"));
        this.metricRadio.setFocusable(false);

        //if metric is true, then set-selected
        if (this.metric) {
            this.metricRadio.setSelected(true);
        }

        //setup english radio button
        this.englishRadio = new JRadioButton(this.getString("english_in"));
        this.englishRadio.setFocusable(false);

        //if metric is false, then set-selected
        if (!this.metric) {
            this.englishRadio.setSelected(true);
        }

        //group metric and english radio button into a button group
        ButtonGroup group = new ButtonGroup();
        group.add(this.metricRadio);
        group.add(this.englishRadio);

        //setup the precision spinner
        this.precisionSpinner = new IntegerEdit();
        // The value is set before the 1 to 4 bounds. A stored precision outside that range is
        // therefore applied as read and is not limited here.
        this.precisionSpinner.setValue(this.precision);
        this.precisionSpinner.setMinimum(1);
        this.precisionSpinner.setMaximum(4);
        Dimension size = this.precisionSpinner.getPreferredSize();
        // Only the width is fixed, at 100. The preferred, minimum and maximum sizes are all set so
        // that BoxLayout cannot stretch or shrink the spinner.
        size.width = 100;
        this.precisionSpinner.setPreferredSize(size);
        this.precisionSpinner.setSize(size);
        this.precisionSpinner.setMaximumSize(size);
        this.precisionSpinner.setMinimumSize(size);

        JPanel precisionPanel = new JPanel();
        precisionPanel.setLayout(new BoxLayout(precisionPanel, BoxLayout.X_AXIS));
        precisionPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        precisionPanel.add(new JLabel(this.getString("precision")));
        precisionPanel.add(Box.createHorizontalStrut(5));
        precisionPanel.add(this.precisionSpinner);

        //add to unit panel with border
        JPanel unitPanel = new JPanel();
        unitPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        unitPanel.setLayout(new BoxLayout(unitPanel, BoxLayout.Y_AXIS));
        unitPanel.setBorder(BorderFactory.createTitledBorder(this.getString("units")));
        unitPanel.add(this.metricRadio);
        unitPanel.add(this.englishRadio);
        unitPanel.add(Box.createVerticalStrut(5));
        unitPanel.add(precisionPanel);

        // The unit panel is locked to its preferred size so that, in the horizontal box, the
        // language panel takes any spare width.
        size = unitPanel.getPreferredSize();
        unitPanel.setSize(size);
        unitPanel.setMaximumSize(size);
        unitPanel.setMinimumSize(size);

        //setup language 
        this.language = OnyxApp.getProperty("language");
        if (this.language == null) {
            this.language = "system_default";
        }

        //setup language combo box panel
        this.languageCombo = new LanguageComboBox(this.language);
        this.languageCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
        this.languageCombo.setMaximumRowCount(6);
        size = this.languageCombo.getPreferredSize();
        this.languageCombo.setSize(size);
        this.languageCombo.setMaximumSize(size);
        this.languageCombo.setMinimumSize(size);

        //add to panel with border
        JPanel languagePanel = new JPanel();
        languagePanel.setAlignmentY(Component.TOP_ALIGNMENT);
        languagePanel.setLayout(new BoxLayout(languagePanel, BoxLayout.Y_AXIS));
        languagePanel.setBorder(BorderFactory.createTitledBorder(this.getString("language")));
        languagePanel.add(this.languageCombo);
        languagePanel.add(Box.createVerticalStrut(5));
        // The small preferred size lets BoxLayout size this panel from the space left over rather
        // than from the combo's own width.
        languagePanel.setPreferredSize(new Dimension(30, 10));

        //setup panel for units and language
        JPanel unitlangPanel = new JPanel();
        unitlangPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        unitlangPanel.setLayout(new BoxLayout(unitlangPanel, BoxLayout.X_AXIS));
        unitlangPanel.add(unitPanel);
        unitlangPanel.add(Box.createHorizontalStrut(10));
        unitlangPanel.add(languagePanel);

        //setup the overall UI panel to which other panels are added
        this.mainPanel = new JPanel();
        this.mainPanel.setLayout(new BoxLayout(this.mainPanel, BoxLayout.Y_AXIS));
        this.mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.mainPanel.add(this.rulerCheckBox);
        this.mainPanel.add(Box.createVerticalStrut(5));
        this.mainPanel.add(this.deleteWarningCheckBox);
        this.mainPanel.add(Box.createVerticalStrut(5));
        this.mainPanel.add(this.showFeedDirectionCB);
        this.mainPanel.add(Box.createVerticalStrut(5));
        this.mainPanel.add(this.showBowingCB);
        this.mainPanel.add(Box.createVerticalStrut(5));
        this.mainPanel.add(this.animateCB);
        this.mainPanel.add(Box.createVerticalStrut(5));
        this.mainPanel.add(unitlangPanel);
        // The glue takes up the remaining height, keeping the controls packed at the top of the
        // panel.
        this.mainPanel.add(Box.createVerticalGlue());

        //subscribe 
        Messenger.subscribe(this, AdminDialogUpdateMessage.MESSAGE_ADMIN_DIALOG_UPDATE);
    }

    @Override
    public void receiveMessage(Object sender, Message message) {
        // Only the delete-warning and ruler settings are re-read from properties when the dialog
        // update message arrives. This overwrites both the stored values and the checkboxes, so
        // unsaved edits to those two are replaced.
        if (message instanceof AdminDialogUpdateMessage) {
            // Boolean.parseBoolean ignores case, matching the equalsIgnoreCase test in load(). A
            // missing property means the warning is shown.
            this.displayDeleteWarning = Boolean.parseBoolean(OnyxApp.getProperty("display_delete_warning", "true"));
            this.deleteWarningCheckBox.setSelected(this.displayDeleteWarning);

            this.rulerEnabled = Boolean.parseBoolean(OnyxApp.getProperty("rulervisible", "false"));
            this.rulerCheckBox.setSelected(this.rulerEnabled);
        }
    }

    /**
     * Return the resource at key on this class.
     * @param key The key of the resource to find.
     * @return The string.
     */
    private String getString(String key) {
        // Return the resource at key on this class.
        return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
    }

    /**
     * Get the name to display in the tab.
     * @return The name.
     */
    @Override
    public String getName() {
        // Get the name to display in the tab.
        return this.getString("appearance_options");
    }

    /**
     * Get the image to display in the tab.
     * @return The image icon.
     */
    @Override
    public ImageIcon getImageIcon() {
        // Get the image to display in the tab.
        return ImageUtil.createImageIcon(this.getClass(), "images/Appearance.png");
    }

    /**
     * Get the UI to display in the Tab panel.
     * @return The UI.
     */
    @Override
    public JComponent getUI() {
        // Get the UI to display in the Tab panel.
        return this.mainPanel;
    }

    /**
     * Save the state of the options.
     * @return The tab state: whether any setting changed and whether the language changed.
     */
    @Override
    public TabState save() {
        // Save the state of the options.
        boolean languageChanged = false;
        boolean changed = false;
        // In each block the field is updated together with the property, so a second save() with
        // no edits reports no change.
        if (this.metric != this.metricRadio.isSelected()) {
            this.metric = this.metricRadio.isSelected();
            //save units
            OnyxApp.setProperty("metric", Boolean.toString(this.metric));
            changed = true;
        }

        // An empty language is still counted as a change and still reports languageChanged, but
        // nothing is written to the properties for it.
        if (!this.language.equals(this.languageCombo.getLanguage())) {
            this.language = this.languageCombo.getLanguage();
            if (!this.language.equals("")) {
                OnyxApp.setProperty("language", this.language);
            }
            changed = true;
            languageChanged = true;
        }

        if (this.rulerEnabled != this.rulerCheckBox.isSelected()) {
            this.rulerEnabled = this.rulerCheckBox.isSelected();
            OnyxApp.setProperty("rulervisible", Boolean.toString(this.rulerEnabled));
            changed = true;
        }

        if (this.displayDeleteWarning != this.deleteWarningCheckBox.isSelected()) {
            this.displayDeleteWarning = this.deleteWarningCheckBox.isSelected();
            OnyxApp.setProperty("display_delete_warning", Boolean.toString(this.displayDeleteWarning));
            changed = true;
        }

        if (this.showFeedDirection != this.showFeedDirectionCB.isSelected()) {
            this.showFeedDirection = this.showFeedDirectionCB.isSelected();
            OnyxApp.setProperty("show_feed_direction", Boolean.toString(this.showFeedDirection));
            //show cutter the feed direction
            changed = true;
        }

        if (this.showBowingUI != this.showBowingCB.isSelected()) {
            this.showBowingUI = this.showBowingCB.isSelected();
            OnyxApp.setProperty("show_bowing_ui", Boolean.toString(this.showBowingUI));
            changed = true;
        }

        if (this.animate != this.animateCB.isSelected()) {
            this.animate = this.animateCB.isSelected();
            OnyxApp.setProperty("animate_cut_paths", Boolean.toString(this.animate));
            changed = true;
        }

        // Commit the edit in the spinner
        try {
            // commitEdit pushes any typed text into the spinner's value before it is read. If the
            // text cannot be parsed, the value that was last committed is kept.
            this.precisionSpinner.commitEdit();
        } catch (ParseException e) {
            // invalid text is ignored; the last valid value is used
        }

        // The comparison is between ints, so a precision that was re-entered with the same value
        // is not counted as a change.
        if (this.precision != this.precisionSpinner.getValue().intValue()) {
            this.precision = this.precisionSpinner.getValue();
            OnyxApp.setProperty("precision", Integer.toString(this.precision));
            changed = true;
        }

        //report whether settings and the language were changed
        return new TabState(changed, languageChanged);
    }

    /**
     * Load the state of the options.
     */
    @Override
    public void load() {
        // Load the state of the options.
        this.language = OnyxApp.getProperty("language", "system_default");

        // Without a stored value the defaults are english units, ruler hidden, delete warning
        // shown, feed direction shown, bowing hidden, animation off and precision 1.
        this.metric = OnyxApp.getProperty("metric", "false").equalsIgnoreCase("true");

        this.rulerEnabled = OnyxApp.getProperty("rulervisible", "false").equalsIgnoreCase("true");

        this.displayDeleteWarning = OnyxApp.getProperty("display_delete_warning", "true").equalsIgnoreCase("true");

        // This test and the one below use a case-sensitive equals, so a stored "TRUE" counts as
        // false here. The other booleans ignore case.
        this.showFeedDirection = OnyxApp.getProperty("show_feed_direction", "true").equals("true");

        this.showBowingUI = OnyxApp.getProperty("show_bowing_ui", "false").equals("true");

        this.animate = OnyxApp.getProperty("animate_cut_paths", "false").equalsIgnoreCase("true");

        // Integer.parseInt throws NumberFormatException if the stored precision is not an integer.
        // Because load() runs from the constructor, that would stop the tab from being built.
        this.precision = Integer.parseInt(OnyxApp.getProperty("precision", "1"));
    }

    /**
     * Revert any changes made to the tabs options.
     */
    @Override
    public void revert() {
        // Revert any changes made to the tabs options.
        this.metricRadio.setSelected(this.metric);
        // Both radios are set explicitly, even though they are in one ButtonGroup. That way the
        // selection matches the stored flag whichever radio happened to be selected before.
        this.englishRadio.setSelected(!this.metric);

        this.rulerCheckBox.setSelected(this.rulerEnabled);

        this.deleteWarningCheckBox.setSelected(this.displayDeleteWarning);

        this.showFeedDirectionCB.setSelected(this.showFeedDirection);

        this.showBowingCB.setSelected(this.showBowingUI);

        this.animateCB.setSelected(this.animate);

        this.precisionSpinner.setValue(this.precision);

        this.languageCombo.setLanguage(this.language);
    }

    /**
     * Reloading is not supported by this tab; does nothing.
     */
    @Override
    public void reload() {
    }

    /**
     * Does nothing in this tab.
     */
    public void updateUnitsAndPrecision(boolean metric, int precision) {
    }
}
