/*
 * Offers a choice of media group and then media from the active printer, listing only groups that
 * have editable media. The group combo drives the media combo: choosing a group refills the media
 * list. While the step is displayed, each selection is published through MediaGroupUpdateManager
 * and MediaUpdateManager. The step also listens for printer and media changes from other sources:
 * it rebuilds the group list when the printer changes, and moves its selections to match a media
 * chosen elsewhere. The static active flag, set in prepareForDisplay and cleared in cleanup,
 * decides whether selections are broadcast.
 */
package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.SelectMediaGroupTopic;
import onyx.mediamanager.helptopics.SelectMediaTopic;
import onyx.mediamanager.updates.IMediaUpdateListener;
import onyx.mediamanager.updates.IPrinterUpdateListener;
import onyx.mediamanager.updates.MediaGroupUpdateManager;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;

public class MediaForModeStep extends BasicStep implements ActionListener,
        IMediaUpdateListener, IPrinterUpdateListener {

    private JComboBox<IMediaGroup> groupsCombo;
    private JComboBox<IMedia> mediaCombo;

    /**
     * Gates outgoing broadcasts: refilling or reselecting the combos while it is false changes no
     * app-wide selection.
     */
    private static boolean active = false;

    @GuardedBy("MediaForModeStep.class")
    private static MediaForModeStep instance;

    /**
     * Get an instance of MediaForModeStep. Since this class is a singleton, using this
     * method is the preferred way of obtaining a reference to it. If the class has not
     * yet been initialized it will be done so here automatically.
     * 
     * @param wizard
     *            The wizard containing this step.
     * @return The MediaForModeStep singleton.
     */
    public static synchronized MediaForModeStep getInstance(IWizard wizard) {
        // The first call builds the step and its UI; later calls only rebind it to the given
        // wizard, keeping earlier combo contents and selections.
        if (instance == null) {
            instance = new MediaForModeStep(wizard);
            instance.initUI();
        }
        else {
            instance.wizard = wizard;
        }
        return instance;
    }

    /**
     * Class Constructor<br>
     * 
     * @param wizard
     *            The wizard containing this step.
     */
    private MediaForModeStep(IWizard wizard) {
        super(wizard, null);
        // Registered in the constructor, so the singleton hears printer and media changes even
        // before it is first shown.
        MediaUpdateManager.addListener(this);
        PrinterUpdateManager.addListener(this);
    }

    public void prepareForDisplay() {
        active = true;
        super.prepareForDisplay();
    }

    /**
     * Initialize the interface. This includes creating the interface components and laying
     * them out (<b>only a minimal amount of initialization should be done in the
     * constructor, that set into this method</b>).
     */
    private void initUI() {
        topics.clear();
        focusableComponents.clear();

        stepUI = new TransPanel(new StackedBorderLayout(5, 5));
        stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));

        // Create the media group combo and panel.
        groupsCombo = new JComboBox<IMediaGroup>();
        groupsCombo.setOpaque(false);
        groupsCombo.addActionListener(this);
        StepProgressPanel groupPanel = new StepProgressPanel(1,
                StepUtils.getString("media_group"));
        groupPanel.addTop(groupsCombo);

        // Create the media combo and panel.
        mediaCombo = new JComboBox<IMedia>();
        mediaCombo.setOpaque(false);
        mediaCombo.addActionListener(this);
        // Filled only after mediaCombo exists, because the cascade into updateMediaCombo returns
        // early while mediaCombo is null.
        updateMediaGroupCombo();
        StepProgressPanel mediaPanel = new StepProgressPanel(2,
                StepUtils.getString("media"));
        mediaPanel.addTop(mediaCombo);

        stepUI.add(groupPanel, "North");
        stepUI.add(mediaPanel, "North");

        focusableComponents.add(groupsCombo);
        focusableComponents.add(mediaCombo);

        topics.add(new SelectMediaGroupTopic());
        topics.add(new SelectMediaTopic());
    }

    public String getHeadline() {
        return StepDefinition.MEDIA_FOR_MODE_STEP.getDescription();
    }

    public String getName() {
        return StepDefinition.MEDIA_FOR_MODE_STEP.getName();
    }

    public String getID() {
        return StepDefinition.MEDIA_FOR_MODE_STEP.getID();
    }

    public StepState getState() {
        // Complete only when the step was visited and both combos hold a selection; a printer with
        // no group holding editable media leaves it incomplete.
        boolean hasMedia = (groupsCombo.getSelectedItem() != null && mediaCombo
                .getSelectedItem() != null);
        if (isVisited() && hasMedia) {
            return StepState.COMPLETED;
        }
        return StepState.INCOMPLETE;
    }

    private void updateMediaGroupCombo() {
        if (groupsCombo == null) {
            return;
        }
        // The listener is detached during the rebuild because selection changes caused by removing
        // and adding items fire action events, and actionPerformed would otherwise publish and
        // refill midway.
        groupsCombo.removeActionListener(this);
        groupsCombo.removeAllItems();

        // A throwaway combo with the same items measures the natural width, unaffected by the
        // preferred size already pinned on groupsCombo.
        JComboBox<IMediaGroup> tmpCombo = new JComboBox<IMediaGroup>();
        IPrinter printer = MediaManagerApp.getActivePrinter();
        if (printer != null) {
            Collection<? extends IMediaGroup> mediaGroups = printer.getMediaGroups();
            Vector<IMediaGroup> groupList = new Vector<IMediaGroup>();
            // A group is kept only if getEditableMedias(true) returns at least one media, so an
            // empty group is not offered.
            if ((mediaGroups != null) && (mediaGroups.size() > 0)) {
                for (IMediaGroup mediaGroup : mediaGroups) {
                    Collection<? extends IMedia> medias = mediaGroup.getEditableMedias(true);
                    if ((medias != null) && (medias.size() > 0)) {
                        groupList.add(mediaGroup);
                    }
                }
            }
            if (groupList.size() > 0) {
                for (IMediaGroup mediaGroup : groupList) {
                    groupsCombo.addItem(mediaGroup);
                    tmpCombo.addItem(mediaGroup);
                }
            }
        }
        Dimension prefSize = tmpCombo.getPreferredSize();
        // Width is floored at 300 pixels: items measuring 180 wide give 300, items measuring 420
        // keep 420.
        if (prefSize.width < 300) {
            prefSize.width = 300;
        }
        groupsCombo.setPreferredSize(prefSize);
        groupsCombo.addActionListener(this);
        // Refilling the media list last keeps it in step with whatever group the rebuilt combo now
        // selects.
        updateMediaCombo();
    }

    private void updateMediaCombo() {
        if (mediaCombo == null) {
            return;
        }
        JComboBox<IMedia> tmpCombo = new JComboBox<IMedia>();

        mediaCombo.removeActionListener(this);
        mediaCombo.removeAllItems();

        IMediaGroup mediaGroup = (IMediaGroup) groupsCombo.getSelectedItem();
        if (mediaGroup != null) {
            Collection<? extends IMedia> medias = mediaGroup.getEditableMedias(true);
            for (IMedia media : medias) {
                mediaCombo.addItem(media);
                tmpCombo.addItem(media);
            }
            // While displayed, the media that became selected as the list filled is published at
            // once, so listeners follow a group change.
            if (active) {
                MediaUpdateManager.setMedia(this, (IMedia) mediaCombo.getSelectedItem());
            }
        }
        Dimension prefSize = tmpCombo.getPreferredSize();
        if (prefSize.width < 300) {
            prefSize.width = 300;
        }
        mediaCombo.setPreferredSize(prefSize);
        mediaCombo.addActionListener(this);
    }

    @Override
    public void processPrinterChange(Object source, IPrinter newPrinter) {
        updateMediaGroupCombo();
    }

    @Override
    public void processMediaChange(Object source, IMedia newMedia) {
        // Ignores changes this step raised itself, which would otherwise loop back into setMedia.
        if (source == this) {
            return;
        }
        setMedia(newMedia);
    }

    private void setMedia(IMedia media) {
        if (media == null) {
            return;
        }
        IMediaGroup mediaGroup = media.getMediaGroup();
        if (mediaGroup != null) {
            // The flag is saved and forced false so rebuilding and reselecting publish nothing,
            // then restored; if the step is showing, the resulting group and media are published
            // once.
            boolean oldActive = active;
            active = false; // need to make sure no event are triggered
            updateMediaGroupCombo();
            // The action event from this selection refills mediaCombo for the group, so the media
            // can be selected only afterwards.
            groupsCombo.setSelectedItem(mediaGroup);
            mediaCombo.setSelectedItem(media);
            active = oldActive;
            if (active) {
                MediaGroupUpdateManager.setMediaGroup(this,
                        (IMediaGroup) groupsCombo.getSelectedItem());
                MediaUpdateManager.setMedia(this, (IMedia) mediaCombo.getSelectedItem());
            }
        }
    }

    /**
     * Saves any changes made to the objects in the interface.
     * 
     * @return true if there were not problems when saving, false otherwise.
     */
    public boolean saveChanges() {
        // Publishes the chosen media whatever the active flag, then reports success only when
        // getState is COMPLETED.
        MediaUpdateManager.setMedia(this, (IMedia) mediaCombo.getSelectedItem());
        if (getState() == StepState.COMPLETED) {
            return true;
        }
        return false;
    }

    public void actionPerformed(ActionEvent e) {
        // A group change publishes the group when displayed, then refills the media list, which
        // publishes its selected media; a media change publishes only the media.
        if (e.getSource().equals(groupsCombo)) {
            if (active) {
                MediaGroupUpdateManager.setMediaGroup(this,
                        (IMediaGroup) groupsCombo.getSelectedItem());
            }
            updateMediaCombo();
        }
        else if (e.getSource().equals(mediaCombo)) {
            if (active) {
                MediaUpdateManager.setMedia(this, (IMedia) mediaCombo.getSelectedItem());
            }
        }
    }

    public void cleanup() {
        // Stops broadcasts once the step is left; combo contents and selections persist for the
        // next display of the singleton.
        active = false;
    }
}
