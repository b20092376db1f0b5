/*
 * Shows three chained combo boxes (media group, then media, then mode) filled from the active
 * printer, and in recalibration decides whether the recalibrate navigation button is enabled.
 * Refreshes cascade downward: updateMediaGroupCombo calls updateMediaCombo, which calls
 * updateModeCombo, which calls modeSelected. Selections are announced to the media group, media
 * and mode update managers only while the static active flag is true. Mode changes made elsewhere
 * arrive through processModeChange and are mirrored by setMode. A single shared instance is handed
 * out by getInstance, which swaps in the caller's wizard and recalibration flag on every call.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import net.jcip.annotations.GuardedBy;

import onyx.core.printer.SPPrinter;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.SelectMediaGroupTopic;
import onyx.mediamanager.helptopics.SelectMediaTopic;
import onyx.mediamanager.helptopics.SelectModeTopic;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.IPrinterUpdateListener;
import onyx.mediamanager.updates.MediaGroupUpdateManager;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.mediamanager.wizard.AbstractWizard;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.IWizardManager;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.CMSType;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;

/**
 * Wizard step for selecting a media and mode for calibration or recalibration.
 */
public class SelectMediaModeStep extends BasicStep implements ActionListener, IModeUpdateListener, IPrinterUpdateListener
{
    /**
     * Lists only media groups that contain at least one media with editable modes; its selection
     * decides what mediaCombo holds.
     */
    private JComboBox<IMediaGroup> mediaGroupCombo;
    
    /**
     * Holds those media of the selected group that have at least one editable mode.
     */
    private JComboBox<IMedia> mediaCombo;
    
    /**
     * Holds every editable mode of the selected media, with no further filtering.
     */
    private JComboBox<IMode> modeCombo;
    
    /**
     * Shown in red only when modeSelected finds that the selected mode cannot be recalibrated.
     */
    private JLabel invalidRecalibrationErrorLabel;
    
    /**
     * While false, combo changes only refresh the lists below them and announce nothing. It is set
     * in prepareForDisplay, cleared in cleanup, and cleared for the duration of setMode.
     */
    private static boolean active = false;
    
    /**
     * Static and overwritten by each getInstance call, so the last caller decides for every holder
     * of the instance; when false, modeSelected does nothing.
     */
    private static boolean recalibration = false;
    
    @GuardedBy("SelectMediaModeStep.class")
    private static SelectMediaModeStep instance = null;
    
    /**
     * @param wizard the wizard this step belongs to
     * @param recalibration true - recalibration, false - calibration step
     * @return singleton
     */
    public synchronized static SelectMediaModeStep getInstance(IWizard wizard, boolean recalibration)
    {
        // The first call builds the step and its UI. Later calls reuse the same combos and
        // listeners, so the constructor's listener registrations happen once.
        if (instance == null)
        {
            instance = new SelectMediaModeStep(wizard);
            instance.initUI();
        }
        else
        {
            instance.wizard = wizard;
        }

        // Set on both branches, so an existing instance switches between calibration and
        // recalibration behaviour here.
        SelectMediaModeStep.recalibration = recalibration;
        
        return instance;
    }
        
    /**
     * create new step.
     */
    private SelectMediaModeStep(IWizard wizard)
    {
        // A step built here has no parent step.
        super(wizard, null);
        
        // Registers for mode and printer changes so the combos follow selections made elsewhere
        // and rebuild when the printer changes.
        ModeUpdateManager.addListener(this);
        PrinterUpdateManager.addListener(this);
    }

    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.BasicStep#prepareForDisplay()
     */
    @Override
    public void prepareForDisplay()
    {
        // Marked active before the base preparation, so combo changes from here on are announced
        // to the update managers.
        active = true;
        super.prepareForDisplay();
        
        // Re-evaluates the already selected mode, because the recalibration flag may have changed
        // since the step was last shown.
        modeSelected();
    }
    
    /**
     * Returns the first LNCALB mode data flagged as default, or null if none is. The returned
     * collection is iterated directly, so getModeData must not return null.
     */
    private IModeData defaultModeData(IMode mode)
    {
        Collection<IModeData> modeData = mode.getModeData(CMSType.LNCALB);
        Iterator<IModeData> iterator = modeData.iterator();
        
        while (iterator.hasNext())
        {
            IModeData data = iterator.next();
            if (data.isDefault())
            {
                return data;
            }
        }
        
        return null;
    }
    
    /**
     * Same search as defaultModeData, over LNMODEL data; its table is one of the two alternatives
     * modeSelected accepts.
     */
    private IModeData defaultDensitiesModeData(IMode mode)
    {
        Collection<IModeData> modeData = mode.getModeData(CMSType.LNMODEL);
        Iterator<IModeData> iterator = modeData.iterator();
        
        while (iterator.hasNext())
        {
            IModeData data = iterator.next();
            if (data.isDefault())
            {
                return data;
            }
        }
        
        return null;
    }
    
    /**
     * Same search over LINEAR data; its table is the other alternative modeSelected accepts.
     */
    private IModeData defaultLinearizationModeData(IMode mode)
    {
        Collection<IModeData> modeData = mode.getModeData(CMSType.LINEAR);
        Iterator<IModeData> iterator = modeData.iterator();
        
        while (iterator.hasNext())
        {
            IModeData data = iterator.next();
            if (data.isDefault())
            {
                return data;
            }
        }
        
        return null;
    }
    
    /**
     * Should we enable the recalibrate button.
     */
    public void modeSelected()
    {
        if (recalibration)
        {
            // Null when the mode combo is empty, in which case neither the buttons nor the error
            // label are touched.
            IMode mode = (IMode)modeCombo.getSelectedItem();
            if (mode != null)
            {
                IModeData d = defaultModeData(mode);
                IModeData l = defaultDensitiesModeData(mode);
                IModeData n = defaultLinearizationModeData(mode);
    
                boolean enableRecalibrate = false;
    
                // Needs a valid calibration swatch plus at least one valid table. Example: valid
                // LNCALB swatch, no LNMODEL default, valid LINEAR table gives true.
                if (d != null && d.getSwatch() != null && d.getSwatch().isValid()
                        && ((l != null && l.getTable() != null && l.getTable().isValid())
                        || (n != null && n.getTable() != null && n.getTable().isValid())))
                {
                    enableRecalibrate = true;
                }
    
                // Independent native check on the active printer, which is dereferenced without a
                // null check. A result of 1 or 2 enables the button even when the data check above
                // failed; any other value keeps that check's result.
                int canRecalibrate = SPPrinter.canPrinterRecalibrate(MediaManagerApp.getActivePrinter().getName(),
                        mode.getMedia().getNameWithMediaGroup(), mode.getName());
    
                if (canRecalibrate == 1 || canRecalibrate == 2)
                {
                    enableRecalibrate = true;
                }
    
                // enable/disable the navigation buttons
                if (wizard instanceof AbstractWizard)
                {
                    // Only a BasicWizardManager reached through an AbstractWizard gets the flag,
                    // passed as the third argument of enableNavigationButtons.
                    IWizardManager wizardManager = ((AbstractWizard)wizard).getWizardManager();
    
                    if (wizardManager instanceof BasicWizardManager)
                    {
                        ((BasicWizardManager)wizardManager).enableNavigationButtons(false, true, enableRecalibrate, false);
                    }
                }
    
                // The error label is always the inverse of the enable flag computed above.
                invalidRecalibrationErrorLabel.setVisible(!enableRecalibrate);
            }
        }    
    }
    
    /**
     * reset the list of media groups.
     */
    private void updateMediaGroupCombo()
    {
        // Guards calls that arrive before initUI has created the combo.
        if (mediaGroupCombo == null)
        {
            return;
        }
        
        IPrinter printer = MediaManagerApp.getActivePrinter();
        
        // create a new (temporary) combo filled with the same items,
        // so we can calculate the preferred size
        JComboBox<IMediaGroup> tempCombo = new JComboBox<>();
        
        // Detached while items are removed and added, so those changes do not fire
        // actionPerformed, which would cascade refreshes and could announce transient selections.
        mediaGroupCombo.removeActionListener(this);
        mediaGroupCombo.removeAllItems();
        
        // set the list of media groups in the combos
        Collection<IMediaGroup> mediaGroups = null;
        
        if (printer != null)
        {
            mediaGroups = printer.getMediaGroups();
        }
        else
        {
            // Without an active printer the list is empty, so the group combo and every combo
            // below it end up empty.
            mediaGroups = new ArrayList<>();
        }
        
        if (mediaGroups != null)
        {
            for (IMediaGroup mediaGroup : mediaGroups)
            {
                boolean hasModes = false;
                
                // A group qualifies as soon as one of its media has editable modes; the break
                // stops at that first match.
                Collection<IMedia> medias = mediaGroup.getEditableMedias(false);
                
                if (medias != null)
                {
                    for (IMedia media : medias)
                    {
                        ArrayList<IMode> modes = media.getEditableModes(false);
                        if (modes != null && modes.size() > 0)
                        {
                            hasModes = true;
                            break;
                        }
                    }
                }
                
                if (hasModes)
                {
                    // The temporary combo mirrors the items because, once setPreferredSize has
                    // been called, the real combo reports that fixed size rather than its natural
                    // one.
                    tempCombo.addItem(mediaGroup);
                    mediaGroupCombo.addItem(mediaGroup);
                }
            }
        }

        // automatically calculate the preferred size of the combo
        Dimension dim = tempCombo.getPreferredSize();

        // keep a minimum width of 300
        if (dim.width < 300)
        {
            // Example: a natural width of 180 becomes 300, while 420 is kept as is.
            dim.width = 300;
        }

        mediaGroupCombo.setPreferredSize(dim);
        // Reattached only after filling, so the automatic first selection did not trigger
        // actionPerformed; the next line does the cascade explicitly.
        mediaGroupCombo.addActionListener(this);

        updateMediaCombo();
    }
    
    /**
     * reset the list of media.
     */
    private void updateMediaCombo()
    {
        if (mediaCombo == null)
        {
            return;
        }
        
        // create a new (temporary) combo filled with the same items,
        // so we can calculate the preferred size
        JComboBox<IMedia> tempCombo = new JComboBox<>();
        
        mediaCombo.removeActionListener(this);
        
        // With no group selected the existing media items are left in place; only the size is
        // reset and the mode list refreshed.
        IMediaGroup mediaGroup = (IMediaGroup)mediaGroupCombo.getSelectedItem();
        
        if (mediaGroup != null)
        {
            mediaCombo.removeAllItems();
            
            Collection<IMedia> medias = mediaGroup.getEditableMedias(false);
            if (medias != null && medias.size() > 0)
            {
                for (IMedia media : medias)
                {
                    ArrayList<IMode> modes = media.getEditableModes(false);
                    if (modes != null && modes.size() > 0)
                    {
                        tempCombo.addItem(media);
                        mediaCombo.addItem(media);
                    }
                }

                // set the current media
                if (active)
                {
                    // Announces the automatically selected first media, since its listener is
                    // detached and actionPerformed will not do it.
                    MediaUpdateManager.setMedia(this, (IMedia)mediaCombo.getSelectedItem());
                }
            }
        }

        // automatically calculate the preferred size of the combo
        Dimension dim = tempCombo.getPreferredSize();

        // keep a minimum width of 300
        if (dim.width < 300)
        {
            dim.width = 300;
        }

        mediaCombo.setPreferredSize(dim);
        mediaCombo.addActionListener(this);
	
        updateModeCombo();
    }
    
    /**
     * reset the list of modes.
     */
    private void updateModeCombo()
    {
        if (modeCombo == null)
        {
            return;
        }
        
        // create a new (temporary) combo filled with the same items,
        // so we can calculate the preferred size
        JComboBox<IMode> tempCombo = new JComboBox<>();
        
        modeCombo.removeActionListener(this);
        
        IMedia media = (IMedia)mediaCombo.getSelectedItem();
        
        if (media != null)
        {
            // As with media, the mode list is replaced only when a media is selected.
            modeCombo.removeAllItems();
            
            ArrayList<IMode> modes = media.getEditableModes(false);
                
            for (IMode mode : modes)
            {
                modeCombo.addItem(mode);
                tempCombo.addItem(mode);
            }
        
            // set the current mode
            if (active)
            {
                // Announces the automatically selected first mode while active, for the same
                // reason as the media announcement.
                ModeUpdateManager.setMode(this, (IMode)modeCombo.getSelectedItem());
            }
            
            // Runs even when inactive, so the error label and recalibrate button always match the
            // newly filled mode list.
            modeSelected();
        }

        // automatically calculate the preferred size of the combo
        Dimension dim = tempCombo.getPreferredSize();

        // keep a minimum width of 300
        if (dim.width < 300)
        {
            dim.width = 300;
        }

        modeCombo.setPreferredSize(dim);
        modeCombo.addActionListener(this);
    }

    /**
     * @see onyx.mediamanager.wizard.IStep#getHeadline()
     */
    @Override
    public String getHeadline()
    {
        return StepDefinition.SELECT_MODE_STEP.getDescription();
    }

    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.IStep#getName()
     */
    @Override
    public String getName()
    {
        return StepDefinition.SELECT_MODE_STEP.getName();
    }

    /**
     * @see onyx.mediamanager.wizard.IStep#getState()
     */
    @Override
    public StepState getState()
    {
        // An unvisited step is always incomplete; a visited one is complete only when all three
        // combos have a selection.
        if (!isVisited())
        {
            return StepState.INCOMPLETE;
        }

        boolean fieldsSet = mediaGroupCombo.getSelectedItem() != null
                && mediaCombo.getSelectedItem() != null
                && modeCombo.getSelectedItem() != null;

        if (fieldsSet && isVisited())
        {
            return StepState.COMPLETED;
        }

        return StepState.INCOMPLETE;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // A group change announces and refreshes media and modes; a media change announces and
        // refreshes modes; a mode change only announces and re-checks recalibration.
        if (e.getSource() == mediaGroupCombo)
        {
            if (active)
            {
                MediaGroupUpdateManager.setMediaGroup(this, (IMediaGroup)mediaGroupCombo.getSelectedItem());
            }
            updateMediaCombo();
        }
        else if (e.getSource() == mediaCombo)
        {
            if (active)
            {
                MediaUpdateManager.setMedia(this, (IMedia)mediaCombo.getSelectedItem());
            }
            updateModeCombo();
        }
        else if (e.getSource() == modeCombo)
        {
            if (active)
            {
                ModeUpdateManager.setMode(this, (IMode)modeCombo.getSelectedItem());
                // Unlike updateModeCombo, the re-check here runs only while active.
                modeSelected();
            }
        }
    }

    /**
     * Set the currently selected mode.
     * 
     * @param mode
     */
    public void setMode(IMode mode)
    {
        // A mode with no media, or media with no group, is ignored and the combos stay unchanged.
        if (mode == null)
        {
            return;
        }

        IMedia media = mode.getMedia();
        if (media == null) 
        {
            return;
        }
        
        IMediaGroup mediaGroup = media.getMediaGroup();
        if (mediaGroup == null)
        {
            return;
        }
        
        // Active is saved and cleared so the rebuild and the selections below announce nothing.
        boolean active0 = active;
        active = false;
        
        updateMediaGroupCombo();
        
        // Order matters: each selection fires actionPerformed and rebuilds the combo below it, so
        // selecting the mode before its media would be lost.
        mediaGroupCombo.setSelectedItem(mediaGroup);
        mediaCombo.setSelectedItem(media);
        modeCombo.setSelectedItem(mode);
        
        active = active0;

        // The final selections are announced once, group then media then mode; the mode
        // announcement comes back through processModeChange with this as the source and is
        // ignored.
        if (active0)
        {
            MediaGroupUpdateManager.setMediaGroup(this, (IMediaGroup)mediaGroupCombo.getSelectedItem());
            MediaUpdateManager.setMedia(this, (IMedia)mediaCombo.getSelectedItem());
            ModeUpdateManager.setMode(this, (IMode)modeCombo.getSelectedItem());
        }
    }
    
    /**
     * Build the step UI.
     */
    public void initUI()
    {
        // Cleared first so a repeated initUI call does not duplicate help topics or focus entries.
        topics.clear();
        focusableComponents.clear();
        
        stepUI = new TransPanel();

        stepUI.setLayout(new StackedBorderLayout(5, 5));
        stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));

        // Listeners are attached here; each update method detaches and reattaches them around its
        // refill.
        mediaGroupCombo = new JComboBox<>();
        mediaGroupCombo.setOpaque(false);
        mediaGroupCombo.addActionListener(this);
        mediaCombo = new JComboBox<>();
        mediaCombo.setOpaque(false);
        mediaCombo.addActionListener(this);
        modeCombo = new JComboBox<>();
        modeCombo.setOpaque(false);
        modeCombo.addActionListener(this);
        
        invalidRecalibrationErrorLabel = new JLabel(StepUtils.getString("recalibrate_mode_error")); //$NON-NLS-1$
        invalidRecalibrationErrorLabel.setVisible(false);
        invalidRecalibrationErrorLabel.setForeground(Color.red);
        
        // The panels are numbered 1 to 3 in the order the selections must be made.
        StepProgressPanel mediaGroupPanel = new StepProgressPanel(1, StepUtils.getString("media_group_colon")); //$NON-NLS-1$
        mediaGroupPanel.addTop(mediaGroupCombo);

        StepProgressPanel mediaPanel = new StepProgressPanel(2, StepUtils.getString("media_name")); //$NON-NLS-1$
        mediaPanel.addTop(mediaCombo);

        StepProgressPanel modePanel = new StepProgressPanel(3, StepUtils.getString("mode_name_colon")); //$NON-NLS-1$
        modePanel.addTop(modeCombo);

        stepUI.add(mediaGroupPanel, BorderLayout.NORTH);
        stepUI.add(mediaPanel, BorderLayout.NORTH);
        stepUI.add(modePanel, BorderLayout.NORTH);
        stepUI.add(invalidRecalibrationErrorLabel, BorderLayout.NORTH);

        // Filled only after all three combos and the label exist, because the cascade reaches
        // mediaCombo, modeCombo and modeSelected.
        updateMediaGroupCombo();

        focusableComponents.add(mediaGroupCombo);
        focusableComponents.add(mediaCombo);
        focusableComponents.add(modeCombo);
        
        topics.add(new SelectMediaGroupTopic());
        topics.add(new SelectMediaTopic());
        topics.add(new SelectModeTopic());
    }
    
    /**
     * Save changes. Check that all fields are set. If not, popup an error message.
     * 
     * @return true if all fields are set.
     */
    @Override
    public boolean saveChanges()
    {
        // An incomplete step shows an error dialog and blocks the save.
        if (getState() != StepState.COMPLETED)
        {
            MessageDialog md = new MessageDialog(StepUtils.getString("empty_fields_error"), "",  //$NON-NLS-1$ //$NON-NLS-2$
                    0, true, false);
            md.showDialog(true);
            return false;
        }
        else
        {
            // Announced regardless of the active flag, so the final choice always reaches the
            // update managers.
            MediaUpdateManager.setMedia(this, (IMedia)mediaCombo.getSelectedItem());
            ModeUpdateManager.setMode(this, (IMode)modeCombo.getSelectedItem());

            return true;
        }
    }

    /**
     * @see onyx.mediamanager.updates.IPrinterUpdateListener#processPrinterChange(java.lang.Object, onyx.printer.IPrinter)
     */
    @Override
    public void processPrinterChange(Object source, IPrinter printer)
    {
        // A printer change rebuilds the whole cascade from the group list down.
        updateMediaGroupCombo();
    }

    /**
     * @see onyx.mediamanager.updates.IModeUpdateListener#processModeChange(java.lang.Object, onyx.printer.IMode)
     */
    @Override
    public void processModeChange(Object source, IMode mode)
    {
        // This step's own announcements are ignored; otherwise setMode would announce again and
        // loop.
        if (source == this)
        {
            return;
        }
        else
        {
            setMode(mode);
        }
    }
    
    /**
     * Clean up when closing.
     */
    @Override
    public void cleanup()
    {
        // Only clears active; the combos and listener registrations stay for the next getInstance
        // call.
        active = false;
    }
}
