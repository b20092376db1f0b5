package onyx.cutserver.admin;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

import onyx.core.admin.AdminTab;
import onyx.core.admin.TabState;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;

/**
 * Class to provide all options for the Cutter.
 */
@LanguageResourceKey("cutserver/admin")
public class CuttersTab implements AdminTab {

    // The main panel to hold the tabs UI.
    private JPanel mainPanel;
    // The checkbox used to define whether the paths should be sorted to reduce unecesary movement.
    private JCheckBox sortCutPathsCheckBox;
    // The setting's value for sorting the cut paths.
    private boolean sortCutPaths;
    // The checkbox used to define whether the cutter allows open paths.
    private JCheckBox allowOpenPathsCheckBox;
    // The setting's value for allowing open cut paths.
    private boolean allowOpenPaths;

    /**
     * Constructor to create new class.
     */
    public CuttersTab() {
        // Load the settings.
        this.load();

        // Create a compound border for the panel's labels.
        Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        // The titled border sits outside and the 5-pixel empty border sits inside, padding the
        // checkboxes away from the title frame.
        CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(this.getString("settings")), emptyBorder);

        // Create the main panel to hold the UI.
        this.mainPanel = new JPanel();
        // The options panel goes in NORTH, so it keeps its preferred height at the top and the
        // rest of the tab stays empty.
        this.mainPanel.setLayout(new StackedBorderLayout(5, 5));
        this.mainPanel.setBorder(emptyBorder);


        // Create the panel to hold the options.
        JPanel cuttersPanel = new JPanel();
        cuttersPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        cuttersPanel.setBorder(compoundBorder);
        cuttersPanel.setLayout(new BoxLayout(cuttersPanel, BoxLayout.Y_AXIS));

        // Setup the sort cut paths checkbox.
        this.sortCutPathsCheckBox = new JCheckBox(this.getString("sort_cut_paths"));
        // Unlike the appearance tab, these checkboxes are focusable, so they can be toggled from
        // the keyboard.
        this.sortCutPathsCheckBox.setFocusable(true);
        this.sortCutPathsCheckBox.setSelected(this.sortCutPaths);

        // Setup the allow open cut paths checkbox.
        this.allowOpenPathsCheckBox = new JCheckBox(this.getString("allow_open_cut_paths"));
        this.allowOpenPathsCheckBox.setFocusable(true);
        this.allowOpenPathsCheckBox.setSelected(this.allowOpenPaths);

        cuttersPanel.add(this.sortCutPathsCheckBox);
        cuttersPanel.add(this.allowOpenPathsCheckBox);

        // Add the sub panels to the main panel.
        this.mainPanel.add(cuttersPanel, BorderLayout.NORTH);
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
        return this.getString("cutter_options");
    }

    /**
     * Get the image to display in the tab.
     * @return The image icon.
     */
    @Override
    public ImageIcon getImageIcon() {
        // Get the image to display in the tab.
        return ImageUtil.createImageIcon(this.getClass(), "images/Cutter.png");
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
     * @return The tab state: whether any setting changed; the language never changes here.
     */
    @Override
    public TabState save() {
        // A property is written only when its checkbox differs from the stored field. Pressing
        // save with no edits therefore writes nothing and reports no change.
        boolean changed = false;

        // Save the state of the options.
        if (this.sortCutPaths != this.sortCutPathsCheckBox.isSelected()) {
            // Save if the paths should be sorted.
            this.sortCutPaths = this.sortCutPathsCheckBox.isSelected();
            // Update the property value.
            OnyxApp.setProperty("sort_cut_paths", Boolean.toString(this.sortCutPaths));
            changed = true;
        }

        // Save the state of the options.
        if (this.allowOpenPaths != this.allowOpenPathsCheckBox.isSelected()) {
            // Save if open paths are allowed.
            this.allowOpenPaths = this.allowOpenPathsCheckBox.isSelected();
            // Update the property value.
            OnyxApp.setProperty("allow_open_cut_paths", Boolean.toString(this.allowOpenPaths));
            changed = true;
        }

        // This tab never changes the language, so the second flag is always false.
        return new TabState(changed, false);
    }

    /**
     * Load the state of the options.
     */
    @Override
    public void load() {
        // Load some settings.
        this.sortCutPaths = OnyxApp.getProperty("sort_cut_paths", "true").equalsIgnoreCase("true");
        // Both options default to true when no property is stored, and the stored text is compared
        // ignoring case.
        this.allowOpenPaths = OnyxApp.getProperty("allow_open_cut_paths", "true").equalsIgnoreCase("true");
    }

    /**
     * Revert any changes made to the tabs options.
     */
    @Override
    public void revert() {
        // Revert any changes made to the tabs options.
        this.sortCutPathsCheckBox.setSelected(this.sortCutPaths);
        // The controls are reset from the fields, which hold the last loaded or saved values.
        // Edits that have not been saved are discarded.
        this.allowOpenPathsCheckBox.setSelected(this.allowOpenPaths);
    }

    /**
     * Reloading is not supported by this tab; does nothing.
     */
    @Override
    public void reload() {
    }

    /**
     * Update the units and precision on the current tab.
     * @param metric True if in metric units, false otherwise.
     * @param precision The precision of the units.
     */
    @Override
    public void updateUnitsAndPrecision(boolean metric, int precision) {
        // Not used.
    }
}
