/*
 * Implements a wizard step that grades printer modes for one use category on two pages built once
 * in initUI: a selector page and a results page, with getUI returning whichever page stepUI
 * currently holds. The active printer's valid media groups fill the first combo, the chosen
 * group's distinct mode names fill the second, and the mode choice builds modeList, whose rows the
 * user ticks into selectedModeList. Generating a report passes selectedModeList to
 * ProfileInfoLoaderDialog, then reads a rounded rating per mode into scoreList, which ScoresModel
 * and GradeRenderer read by the same row index. The inner models and the renderer share these
 * outer lists with the event handler, so each list change must be followed by the matching model
 * or table refresh. Only getInstance can create the step, and printer changes reset it to the
 * selector page.
 */
package onyx.mediamanager.steps;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.WrappingEditorPane;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.table.BasicCheckBoxTableModel;
import onyx.framework.controls.table.CheckBoxTable;
import onyx.framework.controls.table.OnyxTable;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MainMenuPanel;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.ProfileInfoLoaderDialog;
import onyx.mediamanager.updates.IPrinterUpdateListener;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.mediamanager.wizard.AbstractWizard;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.IWizardManager;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.ProfileInformation;
import onyx.printer.ProfileRating;

/**
 * The wizard step for running the profile analysis algorithm and producing
 * grades on an arbitrary scale for the profiles and their modes based on
 * a specific category of use.
 * 
 * It displays the selection screen, the results screen and controls the
 * chain of analysis being run through the ProfileInfoLoaderDialog.
 */
public class MediaGradingStep extends BasicStep implements ActionListener, IPrinterUpdateListener {
    /** The selection screen */
    private MainMenuPanel selectorPage;

    // components in the top-level panel of the selectorPage
    private JComboBox<IMediaGroup> mediaGroupCombo;
    /**
     * Offers the six rating categories in a fixed order; its selection decides which rating is
     * read from each profile and names the score column.
     */
    JComboBox<ProfileRating.Category> categoryCombo;
    private JComboBox<String> modeCombo;
    private CheckBoxTable mediaTable;
    /**
     * Rows are the entries of modeList; the check-box values live in the inherited boolVals list,
     * which must stay the same length as modeList.
     */
    private MediaTableModel mediaModel;
    /**
     * Enabled only while at least one row of mediaTable is checked, and disabled again whenever a
     * mode choice rebuilds the table.
     */
    JButton generateButton;

    /**
     * Modes shown as rows of mediaTable, rebuilt each time modeCombo fires; table row i is
     * modeList.get(i).
     */
    ArrayList<IMode> modeList = new ArrayList<IMode>();
    /**
     * Checked modes in table row order; these are the modes handed to the loader dialog and the
     * rows of scoresTable.
     */
    ArrayList<IMode> selectedModeList = new ArrayList<IMode>();

    /** The results screen */
    private MainMenuPanel resultsPage;

    // components in the right half of resultsPage
    private JEditorPane resultsHelp;
    
    // components in the top-level panel of the resultsPage
    private JLabel mediaGroupLabel;
    JTable scoresTable;
    private ScoresModel scoresModel;
    private JLabel categoryDesc;
    private JButton newReportButton;
    private JButton doneButton;
    
    /**
     * Rounded rating for each entry of selectedModeList, in the same order, or -1 where no profile
     * information or matching category was found; GradeRenderer also reads it to scale the bars.
     */
    ArrayList<Integer> scoreList = new ArrayList<Integer>();
    
    /** Singleton */
    @GuardedBy(value="MediaGradingStep.class")
    private static MediaGradingStep instance;

    /**
     * @pre wizard != null
     * @pre step != null
     * @post &returns instance = new MediaGradingStep(wizard, step)
     */
    public static synchronized MediaGradingStep getInstance(IWizard wizard, IStep step) {
        // Only the first call builds the step and its UI; later calls swap in the given wizard and
        // keep the existing parent and components. The method is static synchronized, so it holds
        // the class lock that guards instance.
        if (instance == null) {
            instance = new MediaGradingStep(wizard, step);
            instance.initUI();
        }
        else {
            instance.wizard = wizard;
        }

        return instance;
    }

    /**
     * @pre str != null
     * @pre fontOffset >= 0
     * @return &returns new JLabel(str) with &.font.size = JLabel.font.size + fontOffset
     * @return &returns new JLabel(str) with &.font.bold = bold
     */
    private JLabel createLabel(String str, int fontOffset, boolean bold) {
        // Starts from a fresh label's default font, so the result does not depend on any earlier
        // label. Example: a 12-point plain default with fontOffset 8 and bold true gives a
        // 20-point bold font, since the bold flag is OR'd into the existing style.
        Font font = (new JLabel()).getFont();
        JLabel label = new JLabel(str);
        label.setFont(font.deriveFont(font.getStyle()
                | (bold ? Font.BOLD : 0), font.getSize() + fontOffset));
        return label;
    }
    
    /**
     * @pre key != null
     * @return &returns StepUtils.getString(key)
     */
    final String getString(String key) {
        // Lets the inner table models fetch their column titles through the outer instance.
        return StepUtils.getString(key);
    }

    /**
     * Create a new MediaGradingStep with the specified wizard and parent.
     */
    private MediaGradingStep(IWizard wizard, IStep parent) {
        super(wizard, parent);
        // Registration happens once, because the private constructor runs only from the first
        // getInstance call.
        PrinterUpdateManager.addListener(this);
    }

    /**
     * Creates the UI components for the step.
     */
    private void initUI() {
        topics.clear();

        /********************
         * SELECTORPAGE *
         ********************/
        JPanel topPanel = new TransPanel();
        topPanel.setLayout(new StackedBorderLayout());

        mediaGroupCombo = new JComboBox<IMediaGroup>();
        mediaGroupCombo.setOpaque(false);
        mediaGroupCombo.setAlignmentX(0.0f);
        mediaGroupCombo.addActionListener(this);
        
        // The combo keeps its natural height while the width is fixed at 250; the same size is set
        // as minimum, maximum and preferred for all three combos so they stay the same fixed size.
        Dimension preferredSize = mediaGroupCombo.getPreferredSize();
        preferredSize.width = 250;
        mediaGroupCombo.setSize(preferredSize);
        mediaGroupCombo.setMaximumSize(preferredSize);
        mediaGroupCombo.setMinimumSize(preferredSize);
        mediaGroupCombo.setPreferredSize(preferredSize);        

        modeCombo = new JComboBox<String>();
        modeCombo.setOpaque(false);
        modeCombo.setAlignmentX(0.0f);
        modeCombo.addActionListener(this);
        modeCombo.setSize(preferredSize);
        modeCombo.setMaximumSize(preferredSize);
        modeCombo.setMinimumSize(preferredSize);
        modeCombo.setPreferredSize(preferredSize);        
        
        // initialize table
        mediaTable = new CheckBoxTable();
        // The model is given the table so that updateModel can refresh it after resizing its
        // check-box list.
        mediaModel = new MediaTableModel(mediaTable);
        mediaTable.setModel(mediaModel);
        mediaTable.setIntercellSpacing(new Dimension(4, 1));
        mediaTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        mediaTable.setPreferredScrollableViewportSize(new Dimension(600, 180));
        // Keeps the check-box column narrow so the media and mode columns take the remaining
        // width.
        mediaTable.getTableHeader().getColumnModel().getColumn(
                MediaTableModel.COL_CHECK).setMaxWidth(50);
        mediaTable.setShadePolicy(OnyxTable.ShadePolicy.ODD_ROWS);
        // add 2 to the row height
        mediaTable.setRowHeight(mediaTable.getRowHeight() + 2);

        JScrollPane tableScroll = new JScrollPane(mediaTable);
        tableScroll.getViewport().setBackground(Color.WHITE);
        
        categoryCombo = new JComboBox<ProfileRating.Category>();
        categoryCombo.addItem(ProfileRating.Category.FINE_ART);
        categoryCombo.addItem(ProfileRating.Category.CAD);
        categoryCombo.addItem(ProfileRating.Category.SIGNAGE);
        categoryCombo.addItem(ProfileRating.Category.POP);
        categoryCombo.addItem(ProfileRating.Category.PROOFING);
        categoryCombo.addItem(ProfileRating.Category.PHOTOGRAPHIC);
        categoryCombo.setOpaque(false);
        categoryCombo.setAlignmentX(0.0f);
        categoryCombo.addActionListener(this);
        categoryCombo.setSize(preferredSize);
        categoryCombo.setMaximumSize(preferredSize);
        categoryCombo.setMinimumSize(preferredSize);
        categoryCombo.setPreferredSize(preferredSize);        
        
        generateButton = new JButton(StepUtils.getString("run_report"));
        generateButton.setOpaque(false);
        // Starts disabled because no row is checked until the user ticks one in mediaTable.
        generateButton.setEnabled(false);
        generateButton.addActionListener(this);

        WrappingEditorPane warningPane = new WrappingEditorPane("text/plain", 
                getString("profile_grading_warning"), topPanel);
        warningPane.setOpaque(false);
        warningPane.setEditable(false);
        warningPane.setFont(warningPane.getFont().deriveFont(Font.BOLD));
        
        // layout selector panel
        topPanel.add(createLabel(getString("media_group"), 8, false), "North");
        topPanel.add(mediaGroupCombo, "NorthLeft");
        topPanel.add(Box.createVerticalStrut(10), "North");
        topPanel.add(createLabel(getString("mode"), 8, false), "North");
        topPanel.add(modeCombo, "NorthLeft");
        topPanel.add(Box.createVerticalStrut(20), "North");
        topPanel.add(tableScroll);        
        topPanel.add(Box.createVerticalStrut(5), "South");        
        topPanel.add(warningPane, "South");
        topPanel.add(Box.createVerticalStrut(20), "South");
        topPanel.add(createLabel(getString("category"), 8, false), "South");
        topPanel.add(categoryCombo, "SouthLeft");
        topPanel.add(Box.createVerticalStrut(20), "South");
        topPanel.add(generateButton, "SouthCenter");

        // initialize a scroll-able HTML help panel
        String htmlHelp = StepUtils.getHelpAsString("mediaGradingPage1Help.html");
        // Returning true from getScrollableTracksViewportWidth makes the pane follow the viewport
        // width, so the HTML wraps instead of scrolling sideways.
        JEditorPane helpPane = new JEditorPane("text/html", htmlHelp) {
            private static final long serialVersionUID = -7348061099817834693L;

            public boolean getScrollableTracksViewportWidth() {
                return true;
            }
        };
        helpPane.setEditable(false);
        helpPane.setBackground(Color.white);
        helpPane.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.LIGHT_GRAY),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        JScrollPane helpScroll = new JScrollPane(helpPane);
        helpScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        helpScroll.setPreferredSize(new Dimension(400, 0));

        // assemble the selectorPage format
        JPanel selectorContent = new JPanel();
        selectorContent.setOpaque(false);
        selectorContent.setLayout(new StackedBorderLayout(15, 0));
        selectorContent.add(topPanel);
        selectorContent.add(helpScroll, "East");

        java.util.List<String> helpTexts = new ArrayList<String>();
        helpTexts.add(htmlHelp);

        selectorPage = new MainMenuPanel(selectorContent, getName(), null, getLargeIcon());
        // The selector page is the first page shown; stepUI is the field getUI returns, and it is
        // later switched between the two pages.
        stepUI = selectorPage;

        /********************
         * RESULTSPAGE *
         ********************/
        topPanel = new TransPanel();
        topPanel.setLayout(new StackedBorderLayout());
        
        // Starts empty; the chosen media group is written into it when a report is generated.
        mediaGroupLabel = createLabel("", 8, false);

        WrappingEditorPane errorPane = new WrappingEditorPane("text/plain", 
                getString("media_grading_error"), topPanel);
        errorPane.setOpaque(false);
        errorPane.setEditable(false);
        errorPane.setFont(errorPane.getFont().deriveFont(Font.BOLD));
        
        scoresModel = new ScoresModel();
        scoresTable = new JTable(scoresModel);

        scoresTable.setAlignmentX(0.0f);
        scoresTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        scoresTable.setIntercellSpacing(new Dimension(4, 1));
        scoresTable.setPreferredScrollableViewportSize(new Dimension(600, 200));
        // add 2 to the row height
        scoresTable.setRowHeight(scoresTable.getRowHeight() + 2);
        
        // Only the score column uses GradeRenderer, which draws the number and a bar scaled
        // against the other scores.
        scoresTable.getColumnModel().getColumn(ScoresModel.COL_SCORE).setCellRenderer(new GradeRenderer());
        
        JScrollPane scoresScroll = new JScrollPane(scoresTable);
        scoresScroll.getViewport().setBackground(Color.WHITE);

        // Its text is set to the help description of each category chosen in categoryCombo.
        categoryDesc = createLabel("", 0, false);
        
        newReportButton = new JButton(getString("run_new_report"));
        newReportButton.setOpaque(false);
        newReportButton.addActionListener(this);
        
        doneButton = new JButton(getString("done"));
        doneButton.setOpaque(false);
        doneButton.addActionListener(this);        
        
        JPanel buttonPanel = new TransPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setAlignmentX(0.0f);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(newReportButton);
        buttonPanel.add(Box.createHorizontalStrut(20));
        buttonPanel.add(doneButton);
        buttonPanel.add(Box.createHorizontalGlue());
        
        
        topPanel.add(mediaGroupLabel, "North");
        topPanel.add(Box.createVerticalStrut(5), "North");
        topPanel.add(scoresScroll, "North");
        topPanel.add(Box.createVerticalStrut(5), "North");
        topPanel.add(errorPane, "North");
        topPanel.add(Box.createVerticalStrut(20), "North");
        topPanel.add(buttonPanel, "North");

        // this help isn't actually used, the right side of the resultsContent
        // will have the appropriate help message depending on the selected category
        java.util.List<String> resultsHelpTexts = new ArrayList<String>();
        resultsHelpTexts.add(getHTMLHelpString("mediaGradingPage2Help.html", 
                ProfileRating.Category.FINE_ART));
        resultsHelpTexts.add(getHTMLHelpString("mediaGradingPage2Help.html", 
                ProfileRating.Category.CAD));
        resultsHelpTexts.add(getHTMLHelpString("mediaGradingPage2Help.html", 
                ProfileRating.Category.SIGNAGE));
        resultsHelpTexts.add(getHTMLHelpString("mediaGradingPage2Help.html", 
                ProfileRating.Category.POP));
        resultsHelpTexts.add(getHTMLHelpString("mediaGradingPage2Help.html", 
                ProfileRating.Category.PROOFING));
        resultsHelpTexts.add(getHTMLHelpString("mediaGradingPage2Help.html", 
                ProfileRating.Category.PHOTOGRAPHIC));
        
        // Its text is replaced with the selected category's help description whenever
        // categoryCombo fires.
        resultsHelp = new JEditorPane("text/html", htmlHelp) {
            private static final long serialVersionUID = 8427311038679493628L;

            public boolean getScrollableTracksViewportWidth() {
                return true;
            }
        };
        resultsHelp.setEditable(false);
        resultsHelp.setBackground(Color.white);
        resultsHelp.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.LIGHT_GRAY),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        JScrollPane resultsHelpScroll = new JScrollPane(resultsHelp);
        resultsHelpScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        resultsHelpScroll.setPreferredSize(new Dimension(400, 0));
        
        JPanel resultsContent = new JPanel();
        resultsContent.setOpaque(false);
        resultsContent.setLayout(new StackedBorderLayout(15, 0));
        resultsContent.add(topPanel);
        resultsContent.add(resultsHelpScroll, "East");
        
        // Built with no name or icons, unlike the selector page.
        resultsPage = new MainMenuPanel(resultsContent, null, null, null);
        
        // Fills the media group and mode combos from the active printer, which in turn builds the
        // first table rows; this needs every component created above to exist already.
        updateMediaGroupCombo();
    }
    
    /**
     * @pre helpFile != null
     * @pre category != null
     * @return &returns [helpFile]&category.getHelpDescription().html
     */
    private String getHTMLHelpString(String helpFile, ProfileRating.Category category) {
        // Example: for CAD the result is an opening html tag, the help file contents, a paragraph
        // break, CAD's help description and the closing tag, in that order.
        String htmlHelp = "<html>" + StepUtils.getHelpAsString(helpFile);
        htmlHelp += "<p><br>";
        htmlHelp += category.getHelpDescription();
        htmlHelp += "</html>";
        return htmlHelp;
    }
    
    /**
     * @return &returns stepUI
     */
    @Override
    public JComponent getUI() {
        return stepUI;
    }

    /**
     * @return &returns getString("media_grading")
     */
    @Override
    public String getName() {
        return getString("media_grading");
    }

    /**
     * @return &returns small icon
     */
    @Override
    public Icon getSmallIcon() {
        return ImageUtil.createImageIcon(getClass(), "images/media_grading_small.png");
    }

    /**
     * @return &returns large icon
     */
    @Override
    public Icon getLargeIcon() {
        return ImageUtil.createImageIcon(getClass(), "images/media_grading_large.png");
    }

    /**
     * Called after a different printer configuration is selected.
     */
    @Override
    public void processPrinterChange(Object source, IPrinter printer) {
        // A new printer makes the old mode lists stale, so the checked modes are dropped and
        // generation is disabled before the page is reset.
        selectedModeList.clear();
        mediaTable.getSelectionModel().clearSelection();
        mediaTable.updateUI();
        generateButton.setEnabled(false);

        // Any results on show belong to the old printer, so the selector page is restored.
        stepUI = selectorPage;
        
        IWizardManager wizardManager = ((AbstractWizard) wizard).getWizardManager();
        // If this step is on screen, it is shown again and its combos rebuilt now; otherwise
        // prepareForDisplay rebuilds them when the step is next displayed, because stepUI is now
        // the selector page.
        if (wizardManager.getCurrentStep().equals(this)) {
            wizardManager.setCurrentStep(this, true);
            updateMediaGroupCombo();
        }
    }

    /**
     * Update the main media group combo-box.
     * 
     * @pre true
     * @post mediaGroupCombo.size = # of valid media groups for the active printer
     * @post {@link #updateModeCombo()} is called
     */
    private void updateMediaGroupCombo() {
        // Requires an active printer, since getMediaGroups is called on the result directly.
        IPrinter printer = MediaManagerApp.getActivePrinter();

        // The listener is detached while items are removed and added, because those changes can
        // alter the selection and fire action events; updateModeCombo is called once at the end
        // instead.
        mediaGroupCombo.removeActionListener(this);
        mediaGroupCombo.removeAllItems();

        boolean foundMediaGroup = false;
        Collection<IMediaGroup> mediaGroups = printer.getMediaGroups();
        if (mediaGroups != null) {
            for (IMediaGroup mediaGroup : mediaGroups) {
                // Only valid media groups are offered; if none are valid, or the printer reports
                // none, the combo stays empty and the mode combo gets only its all-modes entry.
                if (mediaGroup.isValid()) {
                    mediaGroupCombo.addItem(mediaGroup);
                    foundMediaGroup = true;
                }
            }

            if (foundMediaGroup) {
                mediaGroupCombo.setSelectedIndex(0);
            }
        }
        mediaGroupCombo.addActionListener(this);

        updateModeCombo();
    }

    /**
     * Update the mode combo box. Updates as a result of a new media group
     * selection or a new printer being chosen.
     * 
     * @pre mediaGroupCombo != null
     * @pre modeCombo != null
     **/
    private void updateModeCombo() {
        // Detached while repopulating so that intermediate selections do not rebuild the table; it
        // is reattached before setSelectedIndex so that the final selection does fire
        // actionPerformed and rebuilds modeList.
        modeCombo.removeActionListener(this);
        modeCombo.removeAllItems();

        ArrayList<String> modeNames = new ArrayList<String>();

        if (mediaGroupCombo.getSelectedItem() != null) {
            Collection<IMedia> medias = ((IMediaGroup) mediaGroupCombo.getSelectedItem()).getValidMedias();
            if (medias != null && medias.size() > 0) {
                for (IMedia media : medias) {
                    Collection<IMode> modes = media.getValidModes();
                    if (modes != null && modes.size() > 0) {
                        for (IMode mode : modes) {
                            String modeName = mode.getName();
                            // Names are de-duplicated across media in first-seen order; example:
                            // medium A with modes X and Y and medium B with Y and Z give X, Y, Z.
                            if (!modeNames.contains(modeName)) {
                                modeNames.add(modeName);
                            }
                        }
                    }
                }
            }
        }

        // The all-modes entry is always index 0, which actionPerformed uses to tell it apart from
        // a named mode; it also means the combo is never empty.
        modeCombo.addItem(getString("all_modes"));
        for (String modeName : modeNames) {
            modeCombo.addItem(modeName);
        }
        modeCombo.addActionListener(this);
        modeCombo.setSelectedIndex(0);
    }

    /**
     * @pre e != null
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Changing the media group only rebuilds the mode combo; that rebuild's final selection
        // fires this method again for modeCombo, which rebuilds the table.
        if (e.getSource() == mediaGroupCombo) {
            updateModeCombo();
            return;
        }
        else if (e.getSource() == modeCombo) {
            int selectedIndex = modeCombo.getSelectedIndex();
            // Any mode choice discards the checked modes and disables generation, since the table
            // rows are about to change.
            selectedModeList.clear();
            generateButton.setEnabled(false);
            modeList.clear();

            // Index 0 collects every valid mode of every valid medium without removing duplicates,
            // so modes sharing a name on different media appear as separate rows.
            if (selectedIndex == 0) {
                // add all modes
                if (mediaGroupCombo.getSelectedItem() != null) {
                    Collection<IMedia> medias = ((IMediaGroup) mediaGroupCombo.getSelectedItem()).getValidMedias();
                    if (medias != null && medias.size() > 0) {
                        for (IMedia media : medias) {
                            Collection<IMode> modes = media.getValidModes();
                            if (modes != null && modes.size() > 0) {
                                modeList.addAll(modes);
                            }
                        }
                    }
                }
            }
            else {
                // add only modes with matching name
                String modeName = (String) modeCombo.getSelectedItem();
                // A named entry exists only when a media group was selected, so the selected group
                // is not null here. Every mode in the group whose name equals the chosen one is
                // taken; example: if two media both have a mode named X, choosing X gives two
                // rows, one per medium.
                Collection<IMedia> medias = ((IMediaGroup) mediaGroupCombo.getSelectedItem()).getValidMedias();
                if (medias != null && medias.size() > 0) {
                    for (IMedia media : medias) {
                        Collection<IMode> modes = media.getValidModes();
                        if (modes != null && modes.size() > 0) {
                            for (IMode mode : modes) {
                                if (mode.getName().compareTo(modeName) == 0) {
                                    modeList.add(mode);
                                }
                            }
                        }
                    }
                }
            }
            
            // update the media table model with the new list
            mediaModel.updateModel();
            return;
        }
        // generate button pressed
        else if (e.getSource() == generateButton) {
            // show a dialog that loads the profile information of the
            // selected modes
            Cursor origCursor = stepUI.getCursor();
            // The wait cursor stays up while the loader dialog runs and is put back after
            // setVisible returns.
            stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The ratings below are read from each mode's profile information after the dialog
            // closes; a mode still without information gets -1.
            ProfileInfoLoaderDialog dialog = new ProfileInfoLoaderDialog(selectedModeList);
            dialog.setVisible(true);
            stepUI.setCursor(origCursor);
            
            String selectedMediaGroup = getString("media_group_colon") + " " + mediaGroupCombo.getSelectedItem().toString();
            mediaGroupLabel.setText(selectedMediaGroup);
            
            String categorySelected = getString("category_colon") + " " + categoryCombo.getSelectedItem().toString();
            
            // Rebuilt in the same order as selectedModeList so that score row i matches mode row
            // i.
            scoreList.clear();
            for (IMode mode : selectedModeList) {
                // -1 marks a mode without a rating; GradeRenderer shows no text or bar for it and
                // leaves it out of the bar range.
                Integer rating = -1;
                
                ProfileInformation info = mode.getProfileInformation();
                if (info != null) {
                    ProfileRating.Category[] categories = ProfileRating.Category.values();
                    if (categories != null) {
                        // The category is found by comparing its name with the combo's selection;
                        // if several matched, the last would win. Ratings are rounded half up by
                        // adding 0.5 and truncating; example: 7.5 gives 8 and 7.49 gives 7.
                        for (ProfileRating.Category category : categories) {
                            if (category.toString().equals(categoryCombo.getSelectedItem().toString())) {
                                rating = (int)(info.getProfileRatings().getRating(category) + 0.5);
                            }
                        }
                    }
                }
                
                scoreList.add(rating);
            }
            
            // The score header shows the chosen category after its label, replacing the header
            // value from any earlier report.
            scoresTable.getTableHeader().getColumnModel().getColumn(ScoresModel.COL_SCORE).setHeaderValue(categorySelected);
            scoresTable.updateUI();
            // Pages are switched by changing stepUI and then asking the wizard manager to make
            // this step current again.
            stepUI = resultsPage;
            AbstractWizard realWizard = (AbstractWizard)this.wizard;
            IWizardManager manager = realWizard.getWizardManager();
            manager.setCurrentStep(this, true);
            
            return;
        }
        else if (e.getSource() == newReportButton) {
            // Shows the selector page again through the same stepUI switch used for the results
            // page.
            stepUI = selectorPage;
            AbstractWizard realWizard = (AbstractWizard)this.wizard;
            IWizardManager manager = realWizard.getWizardManager();
            manager.setCurrentStep(this, true);
            return;
        }
        else if (e.getSource() == doneButton) {
            // The selector is set back first so that the step opens on the selector page next
            // time; the parent step is then told this substep is completed.
            stepUI = selectorPage;
            getParentStep().setSubstepState(this, StepState.COMPLETED);
            return;
        }
        else if (e.getSource() == categoryCombo) {
            // The cast holds because the combo only contains the six categories added in initUI.
            ProfileRating.Category category = 
                (ProfileRating.Category)categoryCombo.getSelectedItem();
            categoryDesc.setText(category.getHelpDescription());
            resultsHelp.setText(category.getHelpDescription());
            return;
        }

    }

    /**
     * Called before the panel is displayed.
     */
    @Override
    public void prepareForDisplay() {
        // Combos are rebuilt only when the selector page is about to show, so displayed results
        // are left untouched while the selector reflects the current printer.
        if (stepUI == selectorPage) {
            updateMediaGroupCombo();
        }
    }
    
    /**
     * Check-box table model over modeList; the inherited boolVals list holds one flag per row and
     * must be resized through updateModel whenever modeList changes.
     */
    class MediaTableModel extends BasicCheckBoxTableModel {
        private static final long serialVersionUID = -4889036073792640844L;

        private static final int COL_CHECK = 0;
        private static final int COL_MEDIA = 1;
        private static final int COL_MODE = 2;

        private String[] columnNames;

        /**
         * Kept so that updateModel can refresh the table this model belongs to.
         */
        private JTable table;

        /**
         * @pre table != null
         * @post table' = table
         */
        public MediaTableModel(JTable table) {
            super();
            // The check-box column has an empty header.
            columnNames = new String[] { "", getString("media"), getString("mode") };
            this.table = table;
        }

        /**
         * Update the model with a new media group.
         * 
         * @pre true
         * @post new boolValues are initialized to false
         */
        public void updateModel() {
            // boolVals is rebuilt to exactly modeList.size() false entries, since setValueAt and
            // getValueAt index it by row; an empty modeList gives an empty table.
            boolVals.clear();
            for (int i = 0; i < modeList.size(); i++) {
                boolVals.add(false);
            }
            table.updateUI();
        }

        /**
         * @pre column >= 0 && column < getColumnCount()
         * @return &returns columnNames[column]
         */
        public String getColumnName(int column) {
            return columnNames[column];
        }

        /**
         * @return &returns columnNames.length
         */
        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * @return &returns modeList.size()
         */
        public int getRowCount() {
            return modeList.size();
        }

        /**
         * @pre row >= 0 && row < getRowCount()
         * @pre column >= 0 && column < getColumnCount()
         * @return &returns <b>true</b> iff column == COL_CHECK
         */
        public boolean isCellEditable(int row, int column) {
            if (column == COL_CHECK) {
                return true;
            }
            return false;
        }

        /**
         * @post {@link BasicCheckBoxTableModel#doGlobalSelection(int)} is called
         */
        public void doGlobalSelection(int column) {
            super.doGlobalSelection(column);
        }

        /**
         * @pre aValue != null
         * @pre row >= 0 && row < getRowCount()
         * @pre column >= 0 && column < getColumnCount()
         * @post column == COL_CHECK => boolVals[row] = (Boolean)aValue
         * @post column == COL_CHECK => selectedModeList = { getValueAt(i, COL_MODE) | boolVals[i] = true }
         * @post generateButton.enabled = selectedModeList.size() > 0
         */
        public void setValueAt(Object aValue, int row, int column) {
            if (column != COL_CHECK) {
                return;
            }

            // After the flag is stored, selectedModeList is rebuilt from all flags in row order
            // rather than patched, so it never holds a row twice; example: with rows 0 and 2 of
            // three checked it becomes modeList[0], modeList[2].
            boolVals.set(row, (Boolean) aValue);
            
            selectedModeList.clear();
            for (int i = 0; i < boolVals.size(); i++) {
                if (boolVals.get(i)){
                    selectedModeList.add((IMode)getValueAt(i, COL_MODE));
                }
            }
            generateButton.setEnabled(selectedModeList.size() > 0);
        }

        /**
         * @pre row >= 0 && row < getRowCount()
         * @pre column >= 0 && column < getColumnCount()
         * @return &returns modeList[row].media if column = COL_MEDIA
         * @return &returns modeList[row] if column = COL_MODE
         * @return &returns boolVals[row] otherwise
         */
        public Object getValueAt(int row, int column) {
            switch (column) {
            case COL_MEDIA:
                // The media column shows the medium that owns the row's mode.
                return modeList.get(row).getMedia();
            case COL_MODE:
                return modeList.get(row);
            default:
                // COL_CHECK, and any other index, falls through to the row's check-box flag.
                return boolVals.get(row);
            }
        }
    }
    
    /**
     * Read-only model for the results table; its rows are selectedModeList and its scores come
     * from scoreList at the same index.
     */
    class ScoresModel extends AbstractTableModel {
        private static final long serialVersionUID = 5120121423992332826L;

        static final int COL_MEDIA = 0;
        static final int COL_MODE = 1;
        static final int COL_SCORE = 2;

        String[] columnNames;

        /**
         * @post columnNames = { media, mode, "" }
         */
        public ScoresModel() {
            super();
            // The score title is left empty here because getColumnName supplies the current
            // category for that column.
            columnNames = new String[] {
                    getString("media"),
                    getString("mode"),
                    ""
            };
        }

        /**
         * @pre column >= 0 && column < getColumnCount()
         * @return &returns columnNames[column]
         * @return &returns categoryCombo.selectedItem if column = COL_SCORE
         */
        public String getColumnName(int column) {
            if (column == COL_SCORE) {
                // The score column's name is read from the current category selection each time,
                // not from columnNames.
                return categoryCombo.getSelectedItem().toString();
            }
            else {
                return columnNames[column];
            }
        }
        
        /**
         * @return &returns selectedModeList.size()
         */
        public int getRowCount() {
            return selectedModeList.size();
        }

        /**
         * @return &returns columnNames.length
         */
        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * @pre row >= 0 && row < getRowCount()
         * @pre column >= 0 && column < getColumnCount()
         * @return &returns selectedModeList[row].media if column = COL_MEDIA
         * @return &returns selectedModeList[row] if column = COL_MODE
         * @return &returns scoreList[row] if column = COL_SCORE and scoreList has that row, null otherwise
         */
        public Object getValueAt(int row, int column) {
            if (column == COL_MEDIA) {
                return selectedModeList.get(row).getMedia();
            }
            else if (column == COL_MODE) {
                return selectedModeList.get(row);
            }
            else if (column == COL_SCORE && scoreList.size() > row) {
                return scoreList.get(row);
            }
            else {
                return null;
            }
        }

        /**
         * @return &returns false
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }
    }
    
    /**
     * One renderer instance paints every score cell: getTableCellRendererComponent stores the
     * cell's score and text, and paint then draws a bar whose length places that score between the
     * smallest and largest positive scores in scoreList.
     */
    public class GradeRenderer extends JLabel implements TableCellRenderer {
        private static final long serialVersionUID = 2879097949096791079L;
        private Integer  score;

        public GradeRenderer() {
            super();
        }

        /**
         * @pre table != null
         * @pre row >= 0 && row < table.getRowCount()
         * @pre column >= 0 && column < table.getColumnCount()
         * @post &.text = (value > 0) ? value : ""
         * @return &returns this
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            score = (Integer)value;
            // Scores of zero or below, including the -1 no-rating marker, show no text.
            if (score <= 0) {
                setText("");
            }
            else {
                setText(score.toString());
            }
            return this;
        }

        /**
         * Some basic logic for drawing the progress bars is included here
         * @param g the graphics context on which to paint
         */
        @Override
        public void paint(Graphics g) {
            // The label text is drawn first, and the bar is then painted to the right of the
            // widest score text.
            super.paint(g);
            
            int min = 0;
            int max = 0;
            int textWidth;
            int maxW = 0;
            int barWidth;
            int barX;
            int rightX;
            FontMetrics metrics = g.getFontMetrics();
            
            // first get the width of the number text box and hold onto it
            // also do some messing about to find the min and max of the
            // score range.
            for (int i = 0; i < scoreList.size(); i++) {
                // One pass over all scores finds the widest score text and the range; -1 entries
                // are skipped entirely, zero is ignored for min, and the first non-zero score
                // seeds both min and max. Example: scores 3, -1, 7, 5 give min 3 and max 7.
                Integer potentialScore = scoreList.get(i);
                
                if (potentialScore != -1) {
                    Rectangle2D scoreSize = metrics.getStringBounds(potentialScore.toString(), g);
                    textWidth = (int)scoreSize.getWidth();
                    if (textWidth > maxW) {
                        maxW = textWidth;
                    }
                    
                    if (min == 0 && potentialScore != 0) {
                        min = potentialScore;
                    }

                    if (max == 0 && potentialScore != 0) {
                        max = potentialScore;
                    }
                    
                    if (potentialScore < min && potentialScore != 0) {
                        min = potentialScore;
                    }                

                    if (potentialScore > max) {
                        max = potentialScore;
                    }
                }
            }
            
            // find the barX and barWidth based on the current cell's score, the
            // min and max of the range, and the rendered width of the score
            // text box.
            barX = maxW + getInsets().left + 6;
            // Bars start at the same x in every row, 6 pixels past the widest score text plus the
            // left inset, and end 2 pixels before the right edge.
            rightX = this.getWidth() - 2;

            // No bar is drawn for scores of zero or below.
            if (score <= 0) {
                barWidth = 0;
            }
            else {
                // With a single score, or all scores equal, every bar takes half the space between
                // barX and rightX.
                if (scoreList.size() == 1 || max - min == 0) {
                    barWidth = ((rightX - barX) / 2);
                }
                else {
                    // Otherwise the bar is a quarter of the space plus up to half more, scaled by
                    // where the score sits in the range. Example: scores 3, 5, 7 with 100 pixels
                    // of space give bars of 25, 50 and 75 pixels.
                    double pctWidth = ((double)(score-min)/(double)(max-min));
                    pctWidth *= 0.50;
                    pctWidth *= ((double)(rightX - barX));
                    barWidth = (int)(pctWidth + 0.25*((double)(rightX - barX)));
                }
            }
            
            // if the bar width is positive, then go ahead and draw it.
            if (barWidth > 0) {
                // Every bar uses the table's selection colour, whether or not its row is selected,
                // and is inset 2 pixels at top and bottom.
                g.setColor(scoresTable.getSelectionBackground());
                g.fillRect(barX, 2, barWidth, this.getHeight() - 4);
            }
        }
        
    }
    
}
