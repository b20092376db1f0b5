/*
 * Wizard step that lets the user pick a media group, media and mode for the active printer, then
 * shows that mode's color matching and gamut results. Picking cascades through the three combo
 * boxes, each refill filling the next, and the chosen mode's ProfileInformation becomes
 * profileInfo. updateData copies from profileInfo into colorMatchList and gamutRegionList, which
 * the three table models read directly, and then fires their updates; the round-trip errors go to
 * three labels. A single instance is kept and built once with its UI, and it refills the combos
 * when told of a printer change.
 */
package onyx.mediamanager.steps;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.Border;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MainMenuPanel;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.ProfileInfoLoaderDialog;
import onyx.mediamanager.updates.IPrinterUpdateListener;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.printer.ColorMatch;
import onyx.printer.GamutInfo;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.ProfileInformation;

/**
 * Wizard step showing the color matching and gamut reports of a selected mode.
 */
public class GamutReportStep extends BasicStep implements ActionListener, IPrinterUpdateListener {

    /**
     * Cascading selectors. Each refill method detaches this listener while it changes items, so
     * programmatic changes do not re-enter actionPerformed.
     */
    private JComboBox<IMediaGroup> mediaGroupCombo;
    private JComboBox<IMedia> mediaCombo;
    private JComboBox<IMode> modeCombo;

    private JLabel gamutReportNote;

    private JTable colorMatchOverviewTable;
    private JTable colorMatchDisplayTable;
    private JTable gamutTable;

    private JLabel minErrorLabel;
    private JLabel maxErrorLabel;
    private JLabel averageErrorLabel;

    /**
     * Profile data of the selected mode, or null when no mode is selected. It is package-visible
     * because the overview model reads it directly.
     */
    ProfileInformation profileInfo;

    private JButton generateButton;
    private JComponent comboBoxParent;

    /**
     * Rows of the color match display table; filled by updateData and read by
     * ColorMatchDisplayModel.
     */
    ArrayList<ColorMatch> colorMatchList = new ArrayList<ColorMatch>();

    /**
     * Rows of the gamut table; filled by updateData and read by GamutTableModel.
     */
    ArrayList<GamutRegion> gamutRegionList = new ArrayList<GamutRegion>();

    @GuardedBy("GamutReportStep.class")
    private static GamutReportStep instance;

    /**
     * Gets the singleton instance of this class
     *
     * @param wizard
     *            The parent wizard
     *
     * @param previousStep
     *            The previous step
     *
     * @return The singleton instance
     */
    public static synchronized GamutReportStep getInstance(IWizard wizard, IStep previousStep) {
        // The first caller's arguments build the step and its UI; later calls only swap in the new
        // wizard and ignore previousStep.
        if (instance == null) {
            instance = new GamutReportStep(wizard, previousStep);
            instance.initUI();
        } else {
            instance.wizard = wizard;
        }
        return instance;
    }

    /**
     * A throwaway JLabel supplies the default label font. The new font keeps that font's style,
     * adds bold if asked, and grows by addFontSize points; for example, 12 plus 8 gives 20.
     */
    private JLabel createLabel(String text, int addFontSize, boolean bold) {
        JLabel tmp = new JLabel();
        Font font = tmp.getFont();
        JLabel label = new JLabel(text);
        label.setFont(font.deriveFont(font.getStyle()
                | (bold ? Font.BOLD : Font.PLAIN), font.getSize() + addFontSize));
        return label;
    }

    /**
     * Constructor
     *
     * @param wizard
     *            The parent wizard
     *
     * @param previousStep
     *            The previous step
     */
    private GamutReportStep(IWizard wizard, IStep previousStep) {
        super(wizard, previousStep);
        // Registers for printer changes so that processPrinterChange can refill the selectors.
        PrinterUpdateManager.addListener(this);
    }

    /**
     * Sets up the UI components.
     */
    private void initUI() {
        // Empties the inherited topics collection before the panels are built.
        topics.clear();

        comboBoxParent = new TransPanel();
        comboBoxParent.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        comboBoxParent.setLayout(new StackedBorderLayout());

        mediaGroupCombo = new JComboBox<IMediaGroup>();
        mediaGroupCombo.setOpaque(false);
        mediaGroupCombo.addActionListener(this);

        mediaGroupCombo.addActionListener(this);

        mediaCombo = new JComboBox<IMedia>();
        mediaCombo.setOpaque(false);

        modeCombo = new JComboBox<IMode>();
        modeCombo.setOpaque(false);
        modeCombo.addActionListener(this);

        gamutReportNote = new JLabel("<html><b>" + getString("gamut_report_note_title")
                + "</b><p>" + getString("gamut_report_note_content")+ "</p></html>");

        // All three combos share one size: the group combo's preferred height with a fixed
        // 250-pixel width, the same width as the note.
        Dimension d = mediaGroupCombo.getPreferredSize();
        d.width = 250;
        mediaGroupCombo.setPreferredSize(d);
        mediaCombo.setPreferredSize(d);
        modeCombo.setPreferredSize(d);

        Dimension notePanelSize = new Dimension();
        notePanelSize.width = 250;
        notePanelSize.height = 110;
        gamutReportNote.setPreferredSize(notePanelSize);

        // Runs the loader for the selected mode, then refreshes every table from the new profile
        // information.
        generateButton = new JButton(StepUtils.getString("run_report"));
        generateButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                generateProfileInfo();
                updateData();
            }
        });
        generateButton.setOpaque(false);

        comboBoxParent.add(createLabel(getString("media_group"), 8, false), "NorthLeft");
        comboBoxParent.add(mediaGroupCombo, "North");
        comboBoxParent.add(Box.createVerticalStrut(10), "North");
        comboBoxParent.add(createLabel(getString("media"), 8, false), "North");
        comboBoxParent.add(mediaCombo, "North");
        comboBoxParent.add(Box.createVerticalStrut(10), "North");
        comboBoxParent.add(createLabel(getString("mode"), 8, false), "North");
        comboBoxParent.add(modeCombo, "North");
        comboBoxParent.add(Box.createVerticalStrut(25), "North");
        comboBoxParent.add(generateButton, "NorthCenter");
        comboBoxParent.add(Box.createVerticalStrut(20), "North");
        comboBoxParent.add(gamutReportNote, "North");

        // Setup COLOR MATCH tab

        colorMatchOverviewTable = new JTable(new ColorMatchOverviewModel(this));
        colorMatchOverviewTable.setIntercellSpacing(new Dimension(4, 2));
        colorMatchOverviewTable.setFocusable(false);
        colorMatchOverviewTable.setRowSelectionAllowed(false);
        colorMatchOverviewTable.getTableHeader().setReorderingAllowed(false);
        colorMatchOverviewTable.setBackground(SystemColor.control);
        TransPanel overviewPanel = new TransPanel();
        // The overview table is not placed in a scroll pane, so its header is added above it
        // separately, and a scroll pane's default border is borrowed to frame the pair.
        Border scrollbor = new JScrollPane().getBorder();
        overviewPanel.setBorder(scrollbor);
        overviewPanel.setLayout(new StackedBorderLayout());
        overviewPanel.add(colorMatchOverviewTable.getTableHeader(), "North");
        overviewPanel.add(colorMatchOverviewTable, "North");

        colorMatchDisplayTable = new JTable(new ColorMatchDisplayModel(this));
        // Column 0 holds ColorMatch objects, which this renderer draws as color swatches.
        colorMatchDisplayTable.getColumnModel().getColumn(0).
            setCellRenderer(new ColorMatchCellRenderer());
        colorMatchDisplayTable.setIntercellSpacing(new Dimension(4, 2));
        colorMatchDisplayTable.setFocusable(false);
        colorMatchDisplayTable.setRowSelectionAllowed(false);
        colorMatchDisplayTable.getTableHeader().setReorderingAllowed(false);

        JScrollPane displayPane = new JScrollPane(colorMatchDisplayTable);
        Color topicBackgroundColor = Customizer.getInstance().getColor("standard_color");
        JPanel matchPanel = new JPanel();
        matchPanel.setBackground(topicBackgroundColor);
        matchPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        matchPanel.setLayout(new StackedBorderLayout(10, 10));
        matchPanel.add(overviewPanel, "North");
        matchPanel.add(displayPane, "Center");

        // Setup GAMUT REPORT tab

        gamutTable = new JTable(new GamutTableModel(this));
        gamutTable.setIntercellSpacing(new Dimension(4, 2));
        gamutTable.setFocusable(false);
        gamutTable.setRowSelectionAllowed(false);
        gamutTable.getTableHeader().setReorderingAllowed(false);

        JScrollPane gamutPane = new JScrollPane(gamutTable);
        gamutPane.setAlignmentX(JPanel.LEFT_ALIGNMENT);

        TransPanel errorPanel = new TransPanel();
        errorPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        errorPanel.setBorder(BorderFactory.createTitledBorder(getString("colorimetric_round_trip")));
        errorPanel.setLayout(new GridLayout(3, 2, 30, 3));

        minErrorLabel = new JLabel();
        minErrorLabel.setHorizontalAlignment(JLabel.CENTER);
        maxErrorLabel = new JLabel();
        maxErrorLabel.setHorizontalAlignment(JLabel.CENTER);
        averageErrorLabel = new JLabel();
        averageErrorLabel.setHorizontalAlignment(JLabel.CENTER);

        errorPanel.add(new JLabel(getString("minimum_error")));
        errorPanel.add(minErrorLabel);
        errorPanel.add(new JLabel(getString("maximum_error")));
        errorPanel.add(maxErrorLabel);
        errorPanel.add(new JLabel(getString("average_error")));
        errorPanel.add(averageErrorLabel);

        JLabel titleLabel = new JLabel(getString("colorimetric_round_trip"));
        // The width is the grid's preferred width plus 50, but at least the title text's width;
        // for example, 180 plus 50 gives 230 unless the title needs more. Fixing the minimum and
        // maximum to this size keeps the box from stretching.
        Dimension errorPanelSize = errorPanel.getPreferredSize();
        errorPanelSize.width += 50;
        errorPanelSize.width = Math.max(errorPanelSize.width, titleLabel.getPreferredSize().width);
        errorPanel.setSize(errorPanelSize);
        errorPanel.setMaximumSize(errorPanelSize);
        errorPanel.setMinimumSize(errorPanelSize);

        JPanel gamutPanel = new JPanel();
        gamutPanel.setBackground(topicBackgroundColor);
        gamutPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        gamutPanel.setLayout(new StackedBorderLayout(10, 10));
        gamutPanel.add(gamutPane, "Center");
        gamutPanel.add(errorPanel, "SouthLeft");

        JTabbedPane contentTabbedPane = new JTabbedPane();
        contentTabbedPane.setBackground(topicBackgroundColor);
        contentTabbedPane.setAlignmentX(JTabbedPane.LEFT_ALIGNMENT);

        contentTabbedPane.addTab(getString("color_matching"), matchPanel);
        contentTabbedPane.addTab(getString("gamut_report"), gamutPanel);

        // add component group to main panel
        JPanel returnPanel = new TransPanel();
        returnPanel.setLayout(new StackedBorderLayout());
        returnPanel.add(comboBoxParent, "WestTop");
        returnPanel.add(Box.createHorizontalStrut(10), "West");
        returnPanel.add(contentTabbedPane);

        // stepUI must exist before the combo refill below, because updateModeCombo calls
        // stepUI.isShowing().
        stepUI = new MainMenuPanel(returnPanel, getName(), null, getLargeIcon());
        // Fills the selectors, then the tables; updateData proceeds here because the error labels
        // now exist.
        updateMediaGroupCombo();
        updateData();
    }

    @Override
    public void processPrinterChange(Object source, IPrinter newPrinter) {
        // Refilling the group combo cascades into the media and mode combos.
        updateMediaGroupCombo();
    }

    /**
     * Update the displayed IMediaGroups.
     */
    private void updateMediaGroupCombo() {
        IPrinter myActivePrinter = MediaManagerApp.getActivePrinter();
        // Detached while refilling so that removeAllItems, addItem and setSelectedIndex do not
        // fire actionPerformed. The cascade then runs once, through the explicit updateMediaCombo
        // call.
        mediaGroupCombo.removeActionListener(this);
        mediaGroupCombo.removeAllItems();
        // With no active printer the combo stays empty, which in turn empties the media and mode
        // combos.
        Collection<IMediaGroup> mediaGroups = myActivePrinter != null ? myActivePrinter.getMediaGroups() : null;
        if (mediaGroups != null) {
            for (IMediaGroup grp : mediaGroups) {
                // Only valid groups are offered; the first one is preselected.
                if (grp.isValid()) {
                    mediaGroupCombo.addItem(grp);
                }
            }
            if (mediaGroupCombo.getItemCount() > 0) {
                mediaGroupCombo.setSelectedIndex(0);
            }
        }

        JComboBox<Object> jcombo = new JComboBox<>();

        if (mediaGroups != null) {
            for (IMediaGroup mediaGroup : mediaGroups) {
                jcombo.addItem(mediaGroup);

                Collection<IMedia> medias = mediaGroup.getValidMedias();
                if (medias != null) {
                    for (IMedia media : medias) {
                        jcombo.addItem(media);

                        Collection<IMode> modes = media.getValidModes();
                        if (modes != null) {
                            for (IMode mode : modes) {
                                jcombo.addItem(mode);
                            }
                        }

                    }
                }
            }
        }

        mediaGroupCombo.addActionListener(this);
        updateMediaCombo();
    }

    /**
     * Update the displayed IMedia.
     */
    private void updateMediaCombo() {
        mediaCombo.removeActionListener(this);
        mediaCombo.removeAllItems();
        // With no group selected, the media combo stays empty and so does the mode combo after it.
        if (mediaGroupCombo.getSelectedItem() != null) {
            Collection<IMedia> mediaItems = ((IMediaGroup) mediaGroupCombo.getSelectedItem())
                    .getValidMedias();
            if (mediaItems != null && mediaItems.size() > 0) {
                for (IMedia grp : mediaItems) {
                    mediaCombo.addItem(grp);
                }
                if (mediaCombo.getItemCount() > 0) {
                    mediaCombo.setSelectedIndex(0);
                }
            }
        }
        mediaCombo.addActionListener(this);
        updateModeCombo();
    }

    /**
     * Update the displayed IMode.
     */
    private void updateModeCombo() {
        modeCombo.removeActionListener(this);
        modeCombo.removeAllItems();

        if (mediaCombo.getSelectedItem() != null) {
            Collection<IMode> modeItems = ((IMedia) mediaCombo.getSelectedItem())
                    .getValidModes();
            if (modeItems != null && modeItems.size() > 0) {
                for (IMode mode : modeItems) {
                    modeCombo.addItem(mode);
                }

                if (modeCombo.getItemCount() > 0) {
                    modeCombo.setSelectedIndex(0);
                }
            }
        }
        modeCombo.addActionListener(this);

        // Profile information is fetched only while the step is on screen. When the step is
        // hidden, the previous profileInfo is kept and prepareForDisplay loads it later. With no
        // mode at all, profileInfo is cleared.
        if (modeCombo.getSelectedItem() != null) {
            IMode selectedMode = (IMode) modeCombo.getSelectedItem();
            if (selectedMode != null && stepUI.isShowing()) {
                profileInfo = selectedMode.getProfileInformation();
            }
        } else {
            profileInfo = null;
        }
    }

    /**
     * Package-visible so the table models can look up their localized column headers.
     */
    final String getString(String identifier) {
        return StepUtils.getString(identifier);
    }

    @Override
    public String getName() {
        return StepUtils.getString("gamut_report");
    }

    @Override
    public Icon getSmallIcon() {
        return ImageUtil.createImageIcon(this.getClass(), "images/gamut_report_small.png");
    }

    @Override
    public Icon getLargeIcon() {
        return ImageUtil.createImageIcon(this.getClass(), "images/gamut_report_large.png");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A group change refills the media and modes, and a media change refills the modes; each
        // then refreshes the tables.
        if (e.getSource() == mediaGroupCombo) {
            updateMediaCombo();
            updateData();
        } else if (e.getSource() == mediaCombo) {
            updateModeCombo();
            updateData();
        } else if (e.getSource() == modeCombo) {
            IMode selectedMode = (IMode) modeCombo.getSelectedItem();
            // The mode combo can fire with no selection, for example while it is empty; such
            // events are ignored.
            if (selectedMode == null) {
                return;
            }
            profileInfo = selectedMode.getProfileInformation();
            updateData();
        }
    }

    /**
     * Refreshes the tables and the error labels from the current profile information.
     */
    final void updateData() {
        // Returns early while the labels do not exist yet, that is, before initUI has built them.
        if (minErrorLabel == null || maxErrorLabel == null) {
            return;
        }

        // Copies the color match data into the list the display model reads; with no profile the
        // list stays empty.
        colorMatchList.clear();
        if (profileInfo != null) {
            Collection<ColorMatch> cmDataList = profileInfo.getColorMatchData();
            if (cmDataList != null) {
                for (ColorMatch cm : cmDataList) {
                    colorMatchList.add(cm);
                }
            }
        }

        gamutRegionList.clear();
        // One row per GamutInfo constant, in declaration order, holding the volume the profile
        // reports for it.
        GamutInfo[] gamutInfos = GamutInfo.values();
        if (profileInfo != null) {
            for (GamutInfo info : gamutInfos) {
                gamutRegionList.add(new GamutRegion(info.getDisplayName(),
                        profileInfo.getGamutVolume(info)));
            }
        }

        // One decimal place, so 1.27 becomes "1.3" in a locale with a period separator; with no
        // profile the labels show "0.0".
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(1);
        nf.setMinimumFractionDigits(1);
        nf.setMinimumIntegerDigits(1);

        if (profileInfo != null) {
            minErrorLabel.setText(nf.format(profileInfo.getMinRoundTrip()));
            maxErrorLabel.setText(nf.format(profileInfo.getMaxRoundTrip()));
            averageErrorLabel.setText(nf.format(profileInfo.getAverageRoundTrip()));
        } else {
            minErrorLabel.setText(nf.format(0L));
            maxErrorLabel.setText(nf.format(0L));
            averageErrorLabel.setText(nf.format(0L));
        }

        ((ColorMatchOverviewModel) colorMatchOverviewTable.getModel()).update();
        ((ColorMatchDisplayModel) colorMatchDisplayTable.getModel()).update();
        ((GamutTableModel) gamutTable.getModel()).update();
    }

    @Override
    public void prepareForDisplay() {
        // Without an active printer the step keeps whatever it showed before.
        IPrinter myPrinter = MediaManagerApp.getActivePrinter();
        if (myPrinter == null) {
            return;
        }

        // Refills the selectors from the current printer, then loads the selected mode's profile
        // explicitly, since updateModeCombo skips that while the step is not showing.
        updateMediaGroupCombo();
        IMode selectedMode = (IMode) modeCombo.getSelectedItem();
        if (selectedMode == null) {
            return;
        }

        profileInfo = selectedMode.getProfileInformation();
        updateData();
    }

    /**
     * Reloads profile data for the selected mode through ProfileInfoLoaderDialog, given a
     * one-element list, then reads the mode's profile information again. It does nothing when no
     * mode is selected.
     */
    final void generateProfileInfo() {
        IMode selectedMode = (IMode) modeCombo.getSelectedItem();

        if (selectedMode == null) {
            return;
        }

        // Shows a wait cursor over the step while the loader runs and restores the previous cursor
        // afterwards.
        Cursor savedCursor = stepUI.getCursor();
        stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        ArrayList<IMode> modeRefs = new ArrayList<>();
        modeRefs.add(selectedMode);
        ProfileInfoLoaderDialog pill = new ProfileInfoLoaderDialog(modeRefs);
        pill.setVisible(true);

        profileInfo = selectedMode.getProfileInformation();
        stepUI.setCursor(savedCursor);
    }
}
