package onyx.mediamanager.controls;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.LocaleUtilities;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.OnyxAppHelper;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.steps.NewInkRestrictionsStep;
import onyx.mediamanager.utils.ChannelItem;
import onyx.mediamanager.utils.ChannelSeparation;
import onyx.mediamanager.utils.DensityPoint;
import onyx.printer.IPrinter;

import org.apache.commons.vfs.FileObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/***********************************************************************
 * Ink Restrictions Editor
 * 
 * Contains the Density graphs and density menu.
 * Each channel gets its own tab with its own graph panel.
 ***********************************************************************/
@LanguageResourceKey("mediamanager/controls")
public class InkRestrictionsEditor extends JPanel implements ActionListener {
    private static final long serialVersionUID = 1L;

    private DropDownButtonMenu settingButton;
    private JTabbedPane tabPane;
    private NewInkRestrictionsStep step;

    private ArrayList<ChannelItem> channelMap;
    private ArrayList<GraphPanel> graphPanels;

    // The Ink Target Menu Items.
    private ArrayList<MenuItemWrapper> menuItems;

    // Indicates that lower menu and graph should be set at initial values
    private boolean initialSettings = true;

    private ArrayList<Component> focusableComponents = new ArrayList<Component>();
    NumberFormat volumeFormatter;
    NumberFormat densityFormatter;

    private boolean dirty = false;

    // Highest gamut version found in the loaded "InkTargets.Info" files.
    // Left at 0 if none of them specifies a version.
    private int gamutVersion = 0;

    // The number of presets in the printer specific InkTargets.Info
    private int nPrinterTargets = 0;

    // If the printer specific InkTargets.Info has the "exclusive" key, only uses the printer specific info
    // (if there isn't any, falls back to using "../Common/InkTargets.Info" instead)
    private boolean hasPrinterExclusiveTargets = false;

    // Some targets may have the "disable_edit" key
    private boolean hasLimitedEditTargets = false;

    public InkRestrictionsEditor(NewInkRestrictionsStep step) {
        this.step = step;
        this.setOpaque(false);

        // Percent formatter for the ink volume labels
        this.volumeFormatter = NumberFormat.getPercentInstance();
        volumeFormatter.setMaximumFractionDigits(1);
        volumeFormatter.setMinimumFractionDigits(1);

        this.densityFormatter = NumberFormat.getNumberInstance();
        densityFormatter.setMaximumFractionDigits(2);
        densityFormatter.setMinimumFractionDigits(1);

        graphPanels = new ArrayList<GraphPanel>();
        tabPane = new JTabbedPane();

        menuItems = new ArrayList<MenuItemWrapper>();

        JPopupMenu menu = configureSettingButton();
        settingButton = new DropDownButtonMenu(getString("gamut_size"), menu);
        settingButton.setOpaque(false);
        settingButton.addActionListener(this);
        focusableComponents.add(settingButton);

        focusableComponents.add(tabPane);

        this.setLayout(new StackedBorderLayout());
        this.setBorder(BorderFactory.createEmptyBorder(0,28,0,0));
        this.add(tabPane, "Center");
    }

    public ArrayList<Component> getFocusableComponents() {
        return focusableComponents;
    }

    /**************************************************
     * @return Gamut button OR null if there is no gamut menu to add
     **************************************************/
    public JComponent getGamutButton() {
        // A null return tells the caller to leave the gamut button out; the button is built in the
        // constructor whether or not any presets were found.
        if (menuItems.size() > 0) {
            return settingButton;
        }
        return null;
    }


    /**************************************************
     * Create graph panels for each channel
     * Create tabs for each channel
     **************************************************/
    public void updateMode() {
        // Panels and tabs are rebuilt from scratch, so graphPanels index i always matches
        // channelMap index i and tab order; updateSpinners and updateGraph rely on that pairing.
        graphPanels.clear();
        tabPane.removeAll();

        // All Channels
        this.channelMap = step.getChannelItems();

        // Show overview tab optional
        if (OnyxAppHelper.getBoolProperty("show_inkrestrictions_overviewtab", false)) {
            JPanel overview = new JPanel();
            tabPane.addTab(getString("overview"), overview);
        }

        // Individual channels
        for (ChannelItem channel : channelMap) {
            // graph
            GraphPanel graphPanel = new GraphPanel(this, channel);
            graphPanels.add(graphPanel);

            // tab
            tabPane.addTab(channel.getDisplayName(), graphPanel);
        }

        // All channels
        initialSettings = true;

        update();
    }

    /**************************************************
    * Returns true if an option has changed because of a widget action
    **************************************************/
    public boolean isDirty() {
        return (dirty);
    }

    /**************************************************
    * Sets the dirty flag to the passed value.
    **************************************************/
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**************************************************
     * sets initial setting for all channels
     **************************************************/
    public void setInitial() {
        //initial settings
        initialSettings = true;
    }

    /**************************************************
     * updates lower panel, ink restrictions setting menu and graph with current information from swatch options
     **************************************************/
    public void update() {
        updateGraph();

        // INK TARGETS (designated by swatch option string in step)
        String swatchOptions = step.getSwatchOptions();
        String sInitialItem = null;
        int iInitialLegacy = -1;
        int newGamutVersion = 0;
        try {
            if (swatchOptions != null && swatchOptions.length() > 0) {
                Document doc = XMLUtil.loadXML(swatchOptions);

                // item(0) is read without a size check, so a missing GamutVersion node depends on
                // how getAttributeValue treats a null node. A non-numeric value throws
                // NumberFormatException, which the catch below does not handle.
                String sGamutVersion = XMLUtil.getAttributeValue(XMLUtil.getNodes(doc, "Swatch/Data/GamutVersion").item(0), "@value");
                if (sGamutVersion != null) {
                    newGamutVersion = Integer.parseInt(sGamutVersion);
                }

                NodeList initial = XMLUtil.getNodes(doc, "Swatch/Data/InitialGamut");
                if (initial != null && initial.getLength() > 0) {
                    String name = XMLUtil.getAttributeValue(initial.item(0), "@value");

                    // Only select an initial item by id for newer gamut and do it later.
                    if (newGamutVersion > 0) {
                        sInitialItem = name;
                    }
                    // For the legacy gamut the initial item is a menu index
                    else if (name != null) {
                        iInitialLegacy = Integer.parseInt(name);
                    }
                }
            }

        } catch (XMLParsingException e) {
            ErrorLog.getInstance().logError("Could not parse the Ink Restriction options"); //$NON-NLS-1$
            e.printStackTrace();
        }


        // Either initialize the menu for "default.gamut" or leave it the same for the legacy gamut
        if (sInitialItem != null) {
            for (MenuItemWrapper item : menuItems) {
                item.menuItem.setSelected(sInitialItem.equals(item.getId()));
            }
        }
        else if (menuItems.size() > 0 && gamutVersion <= 0) {
            for (MenuItemWrapper item : menuItems) {
                // An index of 0 or below selects nothing, so the current selection is kept.
                if (iInitialLegacy > 0)
                {
                    // Compensation of the new settings added to a legacy gamut after the printer specific one
                    item.menuItem.setSelected(menuItems.indexOf(item) == convertLegacyGamut(iInitialLegacy));
                }
            }
        }

        updateSpinners(swatchOptions);

        // To update uncheck edit menus
        if (hasLimitedEditTargets && this.isEnabled()) {
            setEnabled(true);
        }
    }

    /**************************************************
     * Leaves as is the indexes for items in the printer specific range
     * and only "concats" the operations on the legacy range to the new one.
     **************************************************/
    private int convertLegacyGamut(int iLegacy) {
        // Common presets are appended after the printer-specific ones, so a legacy index is
        // shifted by their count. For example, 4 printer targets and a legacy index of 1 give 5.
        return nPrinterTargets + iLegacy;
    }

    /**************************************************
     * get swatch options in xml, which can be passed into step for saving
     **************************************************/
    public String getCurrentSwatchOptions() {
        //create beginning of xml document
        StringBuilder swatchOptions = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        swatchOptions.append("<Swatch>\n");

        //channel info
        swatchOptions.append(" <Data>\n");
        swatchOptions.append("  <Channels>\n");
        // Each channel writes its own XML fragment; order follows channelMap, and updateSpinners
        // reads the channels back by that index as Channel0, Channel1, ...
        for (ChannelItem item : channelMap) {
            swatchOptions.append(item.getChannelXML());
        }
        swatchOptions.append("  </Channels>\n");
        swatchOptions.append(" </Data>\n");

        swatchOptions.append("</Swatch>");

        return swatchOptions.toString();
    }

    /**************************************************
     * Changes lower panel, ink restrictions options menu and graph according to swatch options passed in
     * @param lSwatchOptions swatch options XML, or null to use the step's current options
     **************************************************/
    final void updateSpinners(String lSwatchOptions) {
        try {
            if (lSwatchOptions == null)
                lSwatchOptions = step.getSwatchOptions();

            if (lSwatchOptions != null && lSwatchOptions.length() > 0) {
                Document doc = XMLUtil.loadXML(lSwatchOptions);
                NodeList channelsNode = XMLUtil.getNodes(doc, "Swatch/Data/Channels");

                // Exactly one Channels node is required; zero or several leave every channel
                // untouched.
                if (channelsNode.getLength() == 1) {
                    Node children = channelsNode.item(0);

                    // An item(0) of null is unreachable when the length is 1, so the reset branch
                    // below only runs if a NodeList implementation returns null here.
                    if (children != null) {
                        for (ChannelItem item : channelMap) {
                            // indexOf finds the first equal item, so channels must be distinct for
                            // i to match the loop position.
                            int i = channelMap.indexOf(item);

                            //need channel separations to be in reverse, because channel level
                            //numbers are backwards
                            ArrayList<ChannelSeparation> chanList = new ArrayList<ChannelSeparation>(item.getChannelSeps());

                            //Use Ink Volume vs Use Density value
                            String inkVol = XMLUtil.getAttributeValue(children, "Channel" + i + "/@useInkVol"); //$NON-NLS-1$
                            item.setInkVol(inkVol);
                            GraphPanel graphPanel = graphPanels.get(i);
                            if (inkVol != null) {
                                // Non-numeric useInkVol or linearProcess values throw
                                // NumberFormatException, which the catch below does not handle.
                                int inkVolInt = Integer.parseInt(inkVol);
                                graphPanel.setInkVolumeIndex(inkVolInt);
                            }
                            else
                                graphPanel.setInkVolumeIndex(0);

                            String linearState = XMLUtil.getAttributeValue(children, "Channel" + i + "/@linearProcess");
                            item.setLinearProcess(linearState);
                            if (linearState != null) {
                                int linearProcessInt = Integer.parseInt(linearState);
                                graphPanel.setLinearProcess(linearProcessInt);
                            }
                            else
                                graphPanel.setLinearProcess(0);

                            //reverse to match the backwards level numbers
                            Collections.reverse(chanList);

                            //for each level of ink restrictions
                            for (ChannelSeparation chanSep : chanList) {
                                // The level number j counts positions in the reversed list, so
                                // Level0 is the last separation returned by getChannelSeps.
                                int j = chanList.indexOf(chanSep);

                                //the actual data
                                String maxDen = XMLUtil.getAttributeValue(children, "Channel" + i + "/Level" + j + "/@maxDen");
                                String start = XMLUtil.getAttributeValue(children, "Channel" + i + "/Level" + j + "/@start");
                                String end = XMLUtil.getAttributeValue(children, "Channel" + i + "/Level" + j + "/@end");
                                String transition = XMLUtil.getAttributeValue(children, "Channel" + i + "/Level" + j + "/@transition");

                                // Commas become dots so values written with a comma decimal
                                // separator parse, e.g. "1,25" -> 1.25.
                                if (maxDen != null)
                                    maxDen = maxDen.replace(',', '.');

                                if (start != null)
                                    start = start.replace(',', '.');

                                if (end != null)
                                    end = end.replace(',', '.');

                                if (transition != null)
                                    transition = transition.replace(',', '.');

                                // A missing attribute becomes 0.
                                double dMaxDen = maxDen != null ? Double.valueOf(maxDen) : 0;
                                double dStart = start != null ? Double.valueOf(start) : 0;
                                double dEnd = end != null ? Double.valueOf(end) : 0;
                                double dTransition = transition != null ? Double.valueOf(transition) : 0;

                                chanSep.setValues(initialSettings, dMaxDen, dStart, dEnd, dTransition);
                            } //level
                        } //channel
                    }
                    else {
                        for (ChannelItem item : channelMap) {
                            ArrayList<ChannelSeparation> chanList = new ArrayList<ChannelSeparation>(item.getChannelSeps());

                            //Use Ink Volume vs Use Density value
                            item.setInkVol("0");

                            //for each level of ink restrictions
                            for (ChannelSeparation chanSep : chanList) {
                                chanSep.setValues(initialSettings, 0, 0, 0, 0);
                            } //level
                        } //channel
                    }

                }
            }
        } catch (XMLParsingException e) {
            ErrorLog.getInstance().logError("Could not parse the Ink Restriction options"); //$NON-NLS-1$
            e.printStackTrace();
        }

        // Every pass after the first one following updateMode or setInitial passes false to
        // setValues.
        initialSettings = false;
    }

    /**************************************************
     * Updates the graph of each channel panel.
     * Builds arraylist of data points from the channel map, which is
     * from the step. Lists are built this way to accomodate multiple inks.
     **************************************************/
    public void updateGraph() {
        //the masterList to be passed into the graphs
        for (ChannelItem item : channelMap) {
            int i = channelMap.indexOf(item);

            // getSwatchSpecialInfo is indexed by channel position, so its order must match
            // channelMap.
            ArrayList<ArrayList<DensityPoint>> masterList = DensityPoint.getDensityPoints(step.getSwatchSpecialInfo(i));

            //get the right list for the corresponding channel
            Collections.reverse(masterList);
            GraphPanel panel = graphPanels.get(i);

            //update the graph for the correct panel (corresponds to correct channel)
            panel.updateGraph(masterList);
        } // for (ChannelItem item : channelMap))
    }

    /**************************************************
     * Set enabled in respective panel and on editor panel
     * @param enabled
     **************************************************/
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        settingButton.setEnabled(enabled);
        tabPane.setEnabled(enabled);
        for (GraphPanel panel : graphPanels) {
            panel.setEnabled(enabled);
        }

        // Check if we should disable all edit operations on current menu
        boolean limitedEdit = false;
        // The selected item decides whether the edit is limited
        for (MenuItemWrapper item : menuItems) {
            if (item.menuItem.isSelected()) {
                limitedEdit = !item.getEditable();
                break;
            }
        }

        // Apply either limited or full enabling to every channel separation
        for (ChannelItem item : channelMap) {
            for (ChannelSeparation chanSep : item.getChannelSeps()) {
                if (limitedEdit) {
                    chanSep.setLimitedEnabled(enabled);
                }
                else {
                    chanSep.setEnabled(enabled);
                }
            }
        }
    }

    /**************************************************
     * events that should cause changes in graph
     **************************************************/
    @Override
    public void actionPerformed(ActionEvent e) {
        // Checkbox for switching panel type
        if (e.getSource() instanceof JCheckBox) {
            JCheckBox src = (JCheckBox) e.getSource();
            boolean isSelected = src.isSelected();
            for (GraphPanel panel : graphPanels) {
                panel.setAdvanced(isSelected);
            }

            OnyxApp.setProperty("advanced_ir_panel", Boolean.toString(isSelected));
            return;
        }
        // Menu selection
        if (e.getSource() instanceof JCheckBoxMenuItem) {
            // Set one as selected, the rest unselected
            for (MenuItemWrapper item : menuItems) {
                // Selected item
                if (item.menuItem == e.getSource()) {
                    step.setGamutSetting(item.id);
                }
                // Deselect all others
                item.menuItem.setSelected(item.menuItem == e.getSource());
            }
            return;
        }
        // Print Targets button
        if (e.getSource().equals(settingButton)) {
            // Clicking the button itself re-applies whichever preset is currently selected, if
            // any.
            for (MenuItemWrapper item : menuItems)
                if (item.menuItem.isSelected()) {
                    step.setGamutSetting(item.id);
                    break;
                }
            return;
        }
    }

    /**************************************************
     * Parses through an "InkTargets.Info" document looking for specific tags to construct
     * the menu with. "InkTargets" tag contains the gamut version number, and every "Preset"
     * tag contains menu item, id, and enabledisable.
     * @return Number of menu items added.
     **************************************************/
    private int addInkTargetsToMenu(Document doc, String current_lang, int offset) {
        int added = 0;

        NodeList inktargets = XMLUtil.getNodes(doc, "InkTargets");
        if (inktargets != null) {
            String newGamutVersion = XMLUtil.getAttributeValue(inktargets.item(0), "@version");
            // gamutVersion keeps the maximum across files. A non-numeric version throws
            // NumberFormatException, which callers do not catch.
            if (newGamutVersion != null && !newGamutVersion.isEmpty()  && gamutVersion < Integer.parseInt(newGamutVersion)) {
                gamutVersion = Integer.parseInt(newGamutVersion);
            }

            String exclusive = XMLUtil.getAttributeValue(inktargets.item(0), "@exclusive");
            if (exclusive != null && !exclusive.isEmpty()  ) {
                // The last file that has an exclusive attribute decides the value; the printer
                // file is read first.
                hasPrinterExclusiveTargets = Boolean.parseBoolean(exclusive);
            }
        }


        // Grab all presets, check for a localized "<lang>_name". Add each preset with an id to
        // our menu item list along with its id, offset "value" attribute and if it's editable
        NodeList presets = XMLUtil.getNodes(doc, "InkTargets/Preset");
        if (presets != null) {
            for (int i = 0; i < presets.getLength(); i++) {
                Node preset = presets.item(i);

                // Menu item name - either the default entry, or a locale specific one
                String name = XMLUtil.getAttributeValue(preset, "@name");
                String name_LOCALE = XMLUtil.getAttributeValue(preset, "@" + current_lang + "_name"); // "de_name"

                // Unique id of this menu item
                String id = XMLUtil.getAttributeValue(preset, "@id");

                // A missing disable_edit parses as false, so presets are editable by default.
                boolean editable = !Boolean.parseBoolean(XMLUtil.getAttributeValue(preset, "@disable_edit"));

                // Offset the index so these items follow the previously added ones
                int index = -1;
                String value = XMLUtil.getAttributeValue(preset, "@value");
                if (value != null) {
                    // Presets without a value get index -1 and sort before all the others.
                    index = Integer.parseInt(value) + offset;
                }

                // Use the localized name if it exists and is not empty
                if (id != null) {
                    if (name_LOCALE != null && name_LOCALE.length() > 0) {
                        menuItems.add(new MenuItemWrapper(this, name_LOCALE, id, index, editable));
                    }
                    // Use the default name if the localized version did not exist
                    else {
                        menuItems.add(new MenuItemWrapper(this, name, id, index, editable));
                    }
                }
                if (!editable) {
                    hasLimitedEditTargets = true;
                }

                added++;
            }
        }

        return added;
    }

    /**************************************************
     * Reads more than one "InkTargets.Info" to create the Print Targets menu.
     * Files are being read from the printer in use and the "../Common" folder.
     **************************************************/
    private JPopupMenu configureSettingButton () {
        JPopupMenu menu = new JPopupMenu();

        String current_lang = LocaleUtilities.getOnyx3Language(OnyxApp.getRunningLocale());

        // load the specific InkTargets.Info file (contains some defaults also)
        IPrinter prn = MediaManagerApp.getActivePrinter();
        FileObject targetsfile = null;
        if (prn != null) {
            targetsfile = prn.getRepository().getDefaultFile("InkTargets.Info", null);
        }

        if (targetsfile != null) {
            try {
                Document doc = XMLUtil.loadXML(targetsfile);
                // The returned count becomes the index offset for the Common presets and the base
                // for legacy index conversion.
                nPrinterTargets = addInkTargetsToMenu(doc, current_lang, 0);
            } catch (XMLParsingException e) {
                ErrorLog.getInstance().logError("Couldn't load " + targetsfile.toString());
                e.printStackTrace();
            }
        }

        // If no "exclusive" targets or no printer specific, use Common
        File xml = new File("../Common/InkTargets.Info");
        if ((!hasPrinterExclusiveTargets || nPrinterTargets == 0) && xml.exists()) {
            try {
                Document doc = XMLUtil.loadXML(xml);
                addInkTargetsToMenu(doc, current_lang, nPrinterTargets);
            } catch (XMLParsingException e) {
                ErrorLog.getInstance().logError("Couldn't load /Common/inktargets.info");
                e.printStackTrace();
            }
        }

        // Items are ordered by value plus offset, not by file order.
        Collections.sort(menuItems);
        for (MenuItemWrapper item : menuItems) {
            menu.add(item.menuItem);
        }
        return menu;
    }

    public static String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(InkRestrictionsEditor.class, key);
    }
}
