/*
 * Swing panel for a wizard step that lets the user choose, create or import colour-management data
 * of one CMS type for a printer mode. The combo stays empty until setMode runs updateList, which
 * fills it with the mode's own entries plus entries borrowed from the mode's media, and makes sure
 * the mode owns at least one entry. Picking an item, adding a named entry through NewCMSDialog, or
 * importing an ICC profile each ends by making that data the mode's default and passing it to
 * step.CMSSelected. A foreign entry is shared into this mode by getCMS before it is used.
 */
package onyx.mediamanager.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

import onyx.core.util.UsageReport;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.dialogs.OnyxFileChooser;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.textfields.FileNameTextField;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.updates.ModeDataUpdateManager;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.CMSType;
import onyx.printer.ICCProperties;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;
import onyx.printer.modedata.ICCModeData;
import onyx.printer.modedata.ModeDataFactory;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.provider.UriParser;

@LanguageResourceKey("mediamanager/controls")
public class AddSelectModeDataPanel extends TransPanel implements ActionListener
{
    private static final long serialVersionUID = 9118860577227216504L;

    /**
     * Package-private so that NewCMSDialog and ModeDataWrapper can read the mode, type and dialog
     * texts directly.
     */
    IMode mode;
    CMSType type;
    String titleCMSString;
    String errorString;

    /**
     * The wrapper last accepted from the combo; the add-button path re-selects it when the name
     * dialog is cancelled.
     */
    private Object currentSelection;
    private ICMSChooserStep step;

    private JComboBox<ModeDataWrapper> cmsCombo;
    private JComboBox<ModeDataWrapper> hiddenList; // holds the same items; only its preferred size is used to widen cmsCombo
    private JButton importICCButton;
    private JButton addButton;
    /**
     * Static, so each new panel overwrites it with its own add button's preferred width; it sizes
     * the strut that offsets the ICC import button.
     */
    public static int BUTTON_WIDTH;
    /**
     * When true, the next updateList leaves the combo with no selection, so getState reports
     * INCOMPLETE. The first rebuild that runs with the flag set clears both this flag and
     * firstTime. A flag set after that stays in effect for later rebuilds.
     */
    private boolean createNewCalibration = false;
    private boolean firstTime = true;

    public AddSelectModeDataPanel(ICMSChooserStep step, IMode mode, CMSType CMSType, String titleString, String errorString)
    {
        super();

        this.step = step;
        this.mode = mode;
        this.type = CMSType;
        this.titleCMSString = titleString;
        this.errorString = errorString;

        setLayout(new StackedBorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        setOpaque(false);

        cmsCombo = new JComboBox<ModeDataWrapper>();
        cmsCombo.setOpaque(false);
        // The combo is given a width of at least 250 pixels, for example 250 instead of 180. The
        // same size is set as its size, minimum, maximum and preferred size, so the layout keeps
        // it fixed.
        Dimension cmsComboSize = cmsCombo.getPreferredSize();
        if (cmsComboSize.width < 250)
            cmsComboSize.width = 250;
        cmsCombo.setSize(cmsComboSize);
        cmsCombo.setMaximumSize(cmsComboSize);
        cmsCombo.setMinimumSize(cmsComboSize);
        cmsCombo.addActionListener(this);
        cmsCombo.setPreferredSize(cmsCombo.getSize());

        hiddenList = new JComboBox<ModeDataWrapper>();

        addButton = new JButton(ImageUtil.createImageIcon(getClass(),"images/add.png"));
        addButton.setPressedIcon(ImageUtil.createImageIcon(getClass(),"images/addPressed.png"));
        addButton.setContentAreaFilled(false);
        addButton.setBorderPainted(false);
        addButton.setFocusPainted(false);
        addButton.addActionListener(this);
        addButton.setBorder(BorderFactory.createEmptyBorder());
        addButton.setToolTipText(titleString);
        // Measured from the icon-only button before any layout runs, and reused below to pad the
        // import row.
        BUTTON_WIDTH = addButton.getPreferredSize().width;

        JPanel wrapperPanel = new JPanel();
        wrapperPanel.setOpaque(false);
        wrapperPanel.setLayout(new StackedBorderLayout(5, 5));
        wrapperPanel.add(cmsCombo, "West");
        wrapperPanel.add(addButton, "West");

        // The import button exists only for the ICC type, which is why later code checks the type
        // before touching importICCButton.
        if (CMSType.equals(onyx.printer.CMSType.ICC))
        {
            importICCButton = new JButton(getString("import_icc_ellipses"));
            importICCButton.setOpaque(false);

            importICCButton.addActionListener(
                    new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            importICC();
                        }
                    });
            wrapperPanel.add(Box.createVerticalStrut(0), "South");
            JPanel flipPanel = new JPanel();
            flipPanel.setOpaque(false);
            flipPanel.setLayout(new StackedBorderLayout());
            flipPanel.add(importICCButton, "East");
            // Padding equal to the add button's width plus the 5-pixel gap that wrapperPanel uses
            // between the combo and the add button.
            flipPanel.add(Box.createHorizontalStrut(BUTTON_WIDTH + 5), "East");
            wrapperPanel.add(flipPanel, "SouthRight");
        }

        add(wrapperPanel, "NorthRight");
    }

    /**
     * Only stores the flag; it takes effect on the next updateList.
     */
    public void createNewCalibration(boolean flag)
    {
        createNewCalibration = flag;
    }

    /**
     * The import button is added only for ICC, because for other types the field is never
     * assigned.
     */
    public ArrayList<Component> getFocusableComponents()
    {
        ArrayList<Component> comps = new ArrayList<Component>();
        comps.add(cmsCombo);
        if (type.equals(onyx.printer.CMSType.ICC))
        {
            comps.add(importICCButton);
        }
        return comps;
    }

    public void enableComponents(boolean enabled)
    {
        cmsCombo.setEnabled(enabled);
        if (type.equals(onyx.printer.CMSType.ICC))
        {
            importICCButton.setEnabled(enabled);
        }
    }

    /**
     * Any selection counts as complete. A rebuild with createNewCalibration set deselects the
     * combo, so the step then reads INCOMPLETE.
     */
    public StepState getState()
    {
        if (cmsCombo.getSelectedItem() != null)
        {
            return StepState.COMPLETED;
        }
        else
            return StepState.INCOMPLETE;
    }

    /**
     * The name is passed through unchecked; callers supply either the type's default unique name
     * or a name that NewCMSDialog has already checked for clashes.
     */
    private IModeData createCMS(String CMSName)
    {
        return mode.createModeData(type, CMSName);
    }

    /**
     * Returns the resulting CMS data.
     */
    public IModeData getCMS()
    {
        // If the selected data belongs to another mode, or to no mode, it is replaced by the
        // object returned from shareModeData and made this mode's default. The list is then
        // rebuilt, so the caller gets a different object from the one in the wrapper.
        if (cmsCombo.getSelectedItem() != null)
        {
            IModeData cmsData = ((ModeDataWrapper) cmsCombo.getSelectedItem()).getModeData();
            IMode m = cmsData.getMode();
            if (m != null && m.equals(mode))
            {
                // use the cms data we have
            }
            else
            {
                // share the cms with our mode
                cmsData = mode.shareModeData(cmsData);
                mode.setDefaultModeData(cmsData);
                updateList();
            }

            return cmsData;
        }
        else
            return null;
    }

    public boolean tableValid()
    {
        if (cmsCombo.getSelectedItem() != null)
        {
            // Assumes the selected data always has a table; the same holds for the swatch in
            // swatchValid.
            return ((ModeDataWrapper) cmsCombo.getSelectedItem()).getModeData().getTable().isValid();
        }
        else
            return false;
    }

    public boolean swatchValid()
    {
        if (cmsCombo.getSelectedItem() != null)
        {
            return ((ModeDataWrapper) cmsCombo.getSelectedItem()).getModeData().getSwatch().isValid();
        }
        else
            return false;
    }

    private void updateList()
    {
        if (mode == null)
            return;

        // The listener is detached while items are removed, added and selected. Otherwise each
        // change would re-enter actionPerformed, and through getCMS share or re-default data in
        // the middle of the rebuild.
        cmsCombo.removeActionListener(this);
        cmsCombo.removeAllItems();
        hiddenList.removeAllItems();

        Collection<ModeDataWrapper> cmsData = getModeData();
        boolean modeFound = false;
        ModeDataWrapper defaultCMS = null;

        if (cmsData != null)
        {
            for (ModeDataWrapper iterCMS : cmsData)
            {
                // A default entry is used only if it belongs to this mode. Defaults of borrowed
                // entries are ignored.
                if (iterCMS.isDefault() && iterCMS.getMode().equals(mode))
                    defaultCMS = iterCMS;

                if (iterCMS.getMode() != null && iterCMS.getMode().equals(mode))
                    modeFound = true;

                cmsCombo.addItem(iterCMS);
                hiddenList.addItem(iterCMS);
            }
        }

        // If no listed entry belongs to this mode, a new entry with the type's default unique name
        // is created and made default, so the mode always ends up with one of its own. It goes
        // into cmsCombo only, not into hiddenList.
        if (cmsCombo.getItemCount() == 0 || modeFound == false)
        {
            IModeData cmsToAdd = createCMS(type.getDefaultUniqueName(mode));
            ModeDataWrapper addedWrapper = new ModeDataWrapper(this, cmsToAdd);
            cmsCombo.addItem(addedWrapper);
            mode.setDefaultModeData(cmsToAdd);

            defaultCMS = addedWrapper;
        }

        // Example: with createNewCalibration set, the default found above is not selected, and the
        // step receives null instead.
        if (defaultCMS != null && !createNewCalibration)
        {
            cmsCombo.setSelectedItem(defaultCMS);
            currentSelection = defaultCMS;
            step.CMSSelected(defaultCMS.modeData);
        }
        else
        {
            cmsCombo.setSelectedItem(null);
            currentSelection = null;
            step.CMSSelected(null);
        }
        cmsCombo.addActionListener(this);

        // hiddenList holds the same loaded entries, and its preferred width is copied when it is
        // wider, so long labels still fit.
        if (hiddenList.getPreferredSize().getWidth() > cmsCombo.getPreferredSize().getWidth())
            cmsCombo.setPreferredSize(hiddenList.getPreferredSize());

        if (firstTime && createNewCalibration)
        {
            firstTime = false;
            createNewCalibration = false;
        }

        // The 250-pixel floor and the fixed size are applied again after any widening.
        Dimension cmsComboSize = cmsCombo.getPreferredSize();
        if (cmsComboSize.width < 250)
            cmsComboSize.width = 250;
        cmsCombo.setSize(cmsComboSize);
        cmsCombo.setMaximumSize(cmsComboSize);
        cmsCombo.setMinimumSize(cmsComboSize);

        validate();
        repaint();
    }

    /**
     * Replacing the mode also changes the labels and default checks of every wrapper, because they
     * compare against panel.mode.
     */
    public void setMode(IMode mode)
    {
        this.mode = mode;
        updateList();
    }

    /**
     * Combo item that ties a mode-data object to its panel. Its label and default status depend on
     * the panel's current mode, not on the mode at creation time.
     */
    public static class ModeDataWrapper
    {
        IModeData modeData;
        final AddSelectModeDataPanel panel;

        public ModeDataWrapper(AddSelectModeDataPanel panel, IModeData data)
        {
            this.panel = panel;
            modeData = data;
        }

        public IModeData getModeData()
        {
            return modeData;
        }

        public boolean isDefault()
        {
            if (modeData.isDefault() && modeData.getMode() != null && modeData.getMode().equals(panel.mode))
                return true;
            else
                return false;
        }

        public IMode getMode()
        {
            return modeData.getMode();
        }

        @Override
        public String toString()
        {
            IMode m = modeData.getMode();
            if (m != null && m.equals(panel.mode))
            {
                // it's ours, it's all good
                return modeData.toString();
            }
            else
            {
                String cmsString = modeData.toString();
                if (modeData.isShared())
                {
                    cmsString = cmsString + " {" + panel.getString("shared_mode") + "}";
                }
                else
                {
                    cmsString = cmsString + " (" + modeData.getMode().getName() + ")";
                }

                return cmsString;
            }
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        // The panel listens to both its add button and its combo, so the event source decides
        // which path runs.
        if (e.getSource().equals(addButton))
        {
            NewCMSDialog inputDialog = new NewCMSDialog(this, this);
            inputDialog.setVisible(true);

            if (inputDialog.okPressed())
            {
                // The name dialog is modal, so okPressed is read only after the user has closed
                // it.
                IModeData newCMS = createCMS(inputDialog.getCMSName());
                mode.setDefaultModeData(newCMS);
                updateList();
                // updateList has already selected the new default; this call passes the newly
                // created object to the step directly.
                step.CMSSelected(newCMS);
            }
            else
            {
                cmsCombo.setSelectedItem(currentSelection);
            }
        }
        else if (e.getSource() == cmsCombo && cmsCombo.getSelectedItem() != null)
        {
            // getCMS may first share a foreign entry into this mode, so cms can differ from the
            // wrapper's data.
            IModeData cms = getCMS();
            if (cms == null)
                return;

            // ICC selections are also sent to ModeDataUpdateManager, in addition to the step.
            if (cms.getType().equals(onyx.printer.CMSType.ICC))
                ModeDataUpdateManager.setModeData(this, onyx.printer.CMSType.ICC, cms);

            mode.setDefaultModeData(cms);
            step.CMSSelected(cms);

            // Remembered so that cancelling the add dialog can restore this item.
            currentSelection = cmsCombo.getSelectedItem();
        }
    }

    final String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(getClass(), key);
    }

    /**
     * The mode's own entries are listed first. Unless the type is LNCALB, the media's entries are
     * then added in two cases: unlinked entries owned by another mode, and shared entries owned by
     * no mode whose name is not already listed. Entries owned by this mode are skipped. Example: a
     * shared "Matte" is left out if an own entry is also named "Matte"; the name match is
     * case-sensitive.
     */
    private ArrayList<ModeDataWrapper> getModeData()
    {
        Collection<IModeData> mediaModeDatas = mode.getMedia().getModeData(type);
        Collection<IModeData> modeModeDatas = mode.getModeData(type);

        ArrayList<ModeDataWrapper> result = new ArrayList<ModeDataWrapper>();

        for (IModeData modeData : modeModeDatas)
        {
            ModeDataWrapper wrapper = new ModeDataWrapper(this, modeData);
            result.add(wrapper);
        }

        if (!type.equals(onyx.printer.CMSType.LNCALB))
        {
            for (IModeData mediaData : mediaModeDatas)
            {
                IMode mediaDataMode = mediaData.getMode();
                // Reference comparison; entries already listed from the mode itself are not added
                // twice.
                if (mode == mediaDataMode)
                    continue;

                if (mediaDataMode != null && !mediaData.isLinked())
                {
                    result.add(new ModeDataWrapper(this, mediaData));
                }
                else if (mediaDataMode == null && mediaData.isShared())
                {
                    boolean skip = false;
                    for (ModeDataWrapper resultWrapper : result)
                    {
                        if (mediaData.getName().equals(resultWrapper.getModeData().getName()))
                        {
                            skip = true;
                            break;
                        }
                    }

                    if (!skip)
                        result.add(new ModeDataWrapper(this, mediaData));
                }
            }
        }

        return result;
    }

    /**
     * Modal name prompt. Dispose-on-action is off, so accept and cancel close the dialog
     * themselves, and accept records the OK result before closing.
     */
    static class NewCMSDialog extends BasicDialog implements BasicDialog.DialogListener
    {
        private FileNameTextField newNameEdit;
        private JLabel newNameLabel;
        private JLabel errorLabel;
        private boolean okPressed = false;
        final AddSelectModeDataPanel panel;

        public NewCMSDialog(AddSelectModeDataPanel panel, Component component)
        {
            super(component, true);

            this.panel = panel;

            setTitle(panel.titleCMSString);
            setIconsOnButtons(false);
            setResizable(false);

            setAcceptVisible(true);
            setCancelVisible(true);

            setDefaultButton(0);
            setDisposeOnAction(false);
            setListener(this);

            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
            mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));

            // create name label and edit box and place both in a panel
            newNameLabel = new JLabel(panel.getString("name_colon"));

            // The field is prefilled with the type's default unique name and widened to 250
            // pixels.
            newNameEdit = new FileNameTextField(panel.type.getDefaultUniqueName(panel.mode), 80);
            Dimension size = newNameEdit.getPreferredSize();
            size.width = 250;
            newNameEdit.setPreferredSize(size);

            newNameEdit.getDocument().addDocumentListener(new DocumentListener()
            {
                public void insertUpdate(DocumentEvent e)
                {
                    validateName();
                }

                public void removeUpdate(DocumentEvent e)
                {
                    validateName();
                }

                public void changedUpdate(DocumentEvent e)
                {
                    validateName();
                }
            });

            errorLabel = new JLabel(panel.errorString);
            errorLabel.setForeground(Color.RED);
            errorLabel.setVisible(false);
            JPanel errorPanel = new JPanel();
            errorPanel.setLayout(new BoxLayout(errorPanel, BoxLayout.X_AXIS));
            errorPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
            errorPanel.add(errorLabel);

            // The text is set again after the listener is attached. Replacing the text fires
            // document events, so the prefilled name is checked before the user types.
            newNameEdit.setText(panel.type.getDefaultUniqueName(panel.mode));

            JPanel namePanel = new JPanel();
            namePanel.setLayout(new StackedBorderLayout(5, 10));
            namePanel.add(newNameLabel, "West");
            namePanel.add(newNameEdit, "West");

            mainPanel.add(namePanel);
            mainPanel.add(Box.createVerticalStrut(3));
            mainPanel.add(errorLabel);
            // The strut reserves the error label's height. A hidden label takes no space in a
            // BoxLayout, so this keeps room for the message when it appears.
            mainPanel.add(Box.createVerticalStrut(errorLabel.getPreferredSize().height));

            // set up the main view panel
            setView(mainPanel);
        }

        /**
         * Looks for a case-insensitive match among the mode's entries of the same type; ICC and
         * ICC2STEP names are checked together. Example: if "Glossy" exists, typing "glossy"
         * disables Accept and shows the error. Empty text changes nothing, so the button and label
         * keep their previous state.
         */
        final void validateName()
        {
            String currentString = newNameEdit.getText();
            boolean equalNameFound = false;
            if (currentString != null && currentString.length() > 0)
            {
                Collection<IModeData> modeData = null;
                if (panel.type.equals(onyx.printer.CMSType.ICC) || panel.type.equals(onyx.printer.CMSType.ICC2STEP))
                {
                    modeData = panel.mode.getModeData(onyx.printer.CMSType.ICC);
                    modeData.addAll(panel.mode.getModeData(onyx.printer.CMSType.ICC2STEP));
                }
                else
                {
                    modeData = panel.mode.getModeData(panel.type);
                }

                for (IModeData data : modeData)
                {
                    if (data.getName().compareToIgnoreCase(currentString) == 0)
                    {
                        equalNameFound = true;
                        break;
                    }
                }

                enableAcceptButton(!equalNameFound);
                errorLabel.setVisible(equalNameFound);
            }
        }

        public String getCMSName()
        {
            return newNameEdit.getText();
        }

        public boolean okPressed()
        {
            return okPressed;
        }

        public void accept()
        {
            // The flag is set before dispose, so the caller sees true once the modal setVisible
            // returns.
            okPressed = true;
            dispose();
        }

        public void cancel()
        {
            dispose();
        }

        public void help()
        {
        }
    }

    final void importICC()
    {
        // The chooser starts in the folder remembered from the last import, if there is one.
        String browseDir = OnyxApp.getProperty("browse_dir", null);
        OnyxFileChooser iccDialog = new OnyxFileChooser(this, browseDir);

        iccDialog.setFilter(new FileFilter()
        {
            @Override
            public boolean accept(File file)
            {
                // Directories are accepted so the user can move through folders; otherwise only
                // names ending in .icc or .icm, in any case, are shown.
                if (file.isDirectory() == true)
                {
                    return true;
                }
                String lower = file.getAbsolutePath().toLowerCase();
                return lower.endsWith(".icc") || lower.endsWith(".icm");
            }

            @Override
            public String getDescription()
            {
                return getString("icc_profiles");
            }
        });
        iccDialog.setTitle(getString("import_icc_profile"));
        iccDialog.setMultiSelectionEnabled(false);
        iccDialog.setAcceptAllFileFilterUsed(false);

        if (iccDialog.showOpenDialog())
        {
            File source = iccDialog.getSelectedFile();
            // The optional companion file has the profile's full name plus "Swa", for example
            // "paper.icc" becomes "paper.iccSwa".
            File swatchSource = new File(source.getParentFile(), source.getName() + "Swa");

            boolean alreadyExists = false;
            String iccName = source.getName();
            // Only the last extension is removed, so "paper.v2.icc" gives "paper.v2". The check
            // below compares that name, ignoring case, with every entry of the mode, of any type.
            int index = iccName.lastIndexOf(".");
            if (index != -1)
                iccName = iccName.substring(0, index);

            for (IModeData data : mode.getModeData())
            {
                if (iccName.compareToIgnoreCase(data.getName()) == 0)
                {
                    alreadyExists = true;
                    break;
                }
            }

            // Reset for each import. It is a field so that the anonymous dialog listener can clear
            // it when the user refuses the replacement.
            copyValid = true;
            if (alreadyExists == true)
            {
                MessageDialog dialog = new MessageDialog(getString("icc_file_exists_replace"),
                                                         getString("confirm_file_replace"), MessageDialog.INFORMATION_MESSAGE,
                                                         true, false, true);
                dialog.setAcceptVisible(true);
                dialog.setCancelVisible(true);
                dialog.setListener(new BasicDialog.DialogListener()
                {
                    public void accept()
                    {
                    }

                    public void cancel()
                    {
                        copyValid = false;
                    }

                    public void help()
                    {
                    }
                });
                dialog.setVisible(true);
            }

            if (copyValid)
            {
                try
                {
                    // Both files go to the repository root under their URI-encoded original names.
                    // The swatch destination is resolved even when no companion file exists.
                    FileObject dest = mode.getRepository().getRoot().resolveFile(UriParser.encode(source.getName()));
                    FileObject swatchDest = mode.getRepository().getRoot().resolveFile(UriParser.encode(source.getName() + "Swa"));

                    // The companion is copied only after the profile copy succeeds and only if the
                    // companion exists. A SwatchFile is built in either case.
                    if (FileUtils.write(source, dest) == true)
                    {
                        if (swatchSource.exists())
                        {
                            FileUtils.write(swatchSource, swatchDest);
                        }

                        TableFile table = new TableFile(onyx.printer.CMSType.ICC, dest);
                        SwatchFile swatch = new SwatchFile(onyx.printer.CMSType.ICC, swatchDest);
                        IModeData iccModeData = ModeDataFactory.build(onyx.printer.CMSType.ICC, iccName, table, swatch,
                                                                      mode);

                        // Existing ICC entries lose their default status, so the imported entry is
                        // the only ICC default once it is added.
                        Collection<IModeData> iccList = mode.getModeData(onyx.printer.CMSType.ICC);
                        for (IModeData iter : iccList)
                        {
                            iter.setDefault(false);
                        }

                        mode.addModeData(iccModeData);
                        iccModeData.setDefault(true);

                        updateList();
                        cmsCombo.setSelectedItem(iccModeData);

                        // The import goes through the same notifications as selecting an ICC entry
                        // in the combo.
                        ModeDataUpdateManager.setModeData(this, onyx.printer.CMSType.ICC, iccModeData);
                        step.CMSSelected(iccModeData);

                        // A usage report is sent only when the profile names a creator.
                        ICCProperties props = new ICCProperties((ICCModeData) iccModeData);
                        String creator = props.getCreator();
                        if (creator != null)
                        {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("iccImport", creator);
                            UsageReport usage = new UsageReport(params);
                            usage.submit();
                        }
                    }
                }
                catch (FileSystemException e)
                {
                    // On a repository error the stack trace is printed, and the list and selection
                    // are left unchanged.
                    e.printStackTrace();
                }
            }

            // The chosen folder is remembered even when the replacement was refused or the copy
            // failed.
            OnyxApp.setProperty("browse_dir", source.getParent());
        }
    }

    /**
     * Written by importICC and by its confirmation listener's cancel; read only within importICC.
     */
    boolean copyValid;
}
