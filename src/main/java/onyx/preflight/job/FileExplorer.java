/*
 * Builds a fixed 200x200 side panel where the user browses folders in an ImageFileTree, sees a
 * preview and details of the selection, and double-clicks supported image files to pass them to
 * the PageManager. Each tree selection change calls updateInformationPanel, then
 * updatePreviewImage. The preview asks a ThumbnailManager for a thumbnail and reads the image
 * dimensions on a shared background pool. It then posts the results to the Swing event thread,
 * which drops any result whose file no longer matches previewFile. Recent folders live in the
 * "browse_history" property as a semicolon-joined list, mirrored in a combo box whose first entry
 * is a fixed prompt. The folder files were last opened from is kept in "browse_dir".
 */
package onyx.preflight.job;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import onyx.core.thumbnails.ThumbnailManager;
import onyx.framework.controls.cache.PersistenceException;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.media.ImageRead;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.FileType;

/**
 * Provides controls for the user to preview and browse import image files and directories
 * 
 */
public class FileExplorer extends JPanel implements ActionListener {
    private static final long serialVersionUID = 8691277468568634551L;
    /**
     * Thumbnail cache folder under the application's settings directory. It is resolved once when
     * the class loads.
     */
    private static final String THUMB_DIR = OnyxApp.getProperty("settings_dir") + File.separator + "BrowserCache";

    /**
     * Formats at most two decimals with no grouping, so 1.5 becomes "1.5" and 2.0 becomes "2".
     */
    private static DecimalFormat decFormatter = new DecimalFormat("###.##");

    /**
     * Shared by every instance and grows threads on demand, so quick selection changes can leave
     * several preview tasks running at the same time.
     */
    private static ExecutorService loadPreviewExecutor = Executors.newCachedThreadPool();

    private static SimpleDateFormat dateFormatter = new SimpleDateFormat("M/d/yyyy h:mm a");

    /**
     * Receives the supported files from a double-click. When it is null, a double-click only
     * updates the history and "browse_dir".
     */
    PageManager pageManager;

    ImageFileTree fileTree;
    JLabel previewLabel;

    private JPanel informationPanel;

    /**
     * Stays null if the cache folder cannot be opened. In that case updatePreviewImage shows
     * neither a thumbnail nor dimensions for a valid file.
     */
    private ThumbnailManager thumbManager;

    /**
     * The file most recently passed to updatePreviewImage; background results for any other file
     * are discarded.
     */
    private File previewFile;

    /**
     * One label instance is reused across rebuilds of the information panel, and the background
     * preview task writes its text.
     */
    JLabel dimensionLabel;
    /**
     * Index 0 always holds the "Choose Recent Folder:" prompt, and history folders follow it from
     * index 1.
     */
    JComboBox<String> previousCombo;

    /**
     * Constructs a JPanel with FileTree and options
     * 
     */
    public FileExplorer( PageManager pageManager) {
        super(new StackedBorderLayout());
        this.pageManager = pageManager;

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        Dimension windowSize = new Dimension(200, 200);
        setSize(windowSize);
        setPreferredSize(windowSize);
        setMaximumSize(windowSize);
        setMinimumSize(windowSize);

        // A PersistenceException is swallowed here, leaving thumbManager null, which turns off
        // previews.
        try {
            thumbManager = new ThumbnailManager(new File(THUMB_DIR));
        } catch (PersistenceException pe) {
        }

        // Must exist before createInformationPanel runs, because updateInformationPanel adds this
        // label to the panel.
        dimensionLabel = new JLabel("");

        previousCombo = new JComboBox<String>();
        previousCombo.setFocusable(false);
        // actionPerformed ignores index 0, so the selection events fired while getPreviousHistory
        // refills the list with the prompt selected do nothing.
        previousCombo.addActionListener(this);
        previousCombo.setMaximumRowCount(6);
        getPreviousHistory();
        add(previousCombo, "North");

        add(createTree(), "Center");
        add(createPreviewPanel(), "South");
        add(createInformationPanel(), "South");
    }

    /**
     * Adds previous history to the drop down menu
     * 
     * @return ArrayList<String>, a list of saved history
     */
    final ArrayList<String> getPreviousHistory() {
        // Rebuilds the combo from scratch on every call, so it can also be used as a lookup of the
        // saved folders that still exist.
        previousCombo.removeAllItems();

        previousCombo.addItem("Choose Recent Folder:");

        ArrayList<String> history = new ArrayList<String>();

        String property = null;
        if((property = OnyxApp.getProperty("browse_history")) != null && property.length() > 0) {
            // String.split drops the trailing empty piece, so "/a;/b;" yields ["/a", "/b"].
            String[] fileArray = property.split(";");
            for(String fileName : fileArray) {
                // Each entry is checked for existence. Missing folders drop out of the combo and
                // the returned list, but stay in the property until savePreviousHistory next runs.
                if(new File(fileName).exists()) {
                    history.add(fileName);
                    previousCombo.addItem(fileName);
                }
            }
        }

        return history;
    }

    /**
     * Saves the user's history selections
     */
    final void savePreviousHistory() {
        ArrayList<String> temp = new ArrayList<String>();

        // Starts at index 1 to skip the prompt. Each entry gets a trailing ";", so items [prompt,
        // "/a", "/b"] become "/a;/b;". With only the prompt present, the method writes "", which
        // getPreviousHistory treats as no history.
        if(previousCombo.getItemCount() > 1) {
            for(int i = 1; i < previousCombo.getItemCount(); i++) {
                temp.add(previousCombo.getItemAt(i));
            }
        }

        String output = "";

        for(String str : temp) {
            output += str + ";";
        }

        OnyxApp.setProperty("browse_history", output);
    }

    private JComponent createTree() {
        // The arguments map to displayRoot, showHiddenFiles and showDirectoriesOnly in the
        // ImageFileTree constructor.
        fileTree = new ImageFileTree(false, false, true);

        String property = null;
        File browseDirectory = null;

        // Reopens the folder files were last opened from. If that folder no longer exists, the
        // tree is not set here.
        if((property = OnyxApp.getProperty("browse_dir")) != null) {
            browseDirectory = new File(property);
            if(browseDirectory.exists()) {
                fileTree.setTree(browseDirectory, true);
            }
        }

        JPanel treeHolder = new JPanel(new StackedBorderLayout());
        treeHolder.setBackground(Color.WHITE);
        treeHolder.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        treeHolder.add(fileTree, "Center");
        JScrollPane scrollPane = new JScrollPane(treeHolder);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setViewportBorder(BorderFactory.createLineBorder(Color.BLACK));
        scrollPane.setOpaque(false);
        fileTree.addTreeSelectionListener(new TreeSelectionListener() {
            /**
             * Runs whenever the user selects a different file or directory in the FileTree
             */
            public void valueChanged(TreeSelectionEvent e) {
                // The information panel reflects any number of selected files, but a preview is
                // shown only for exactly one.
                Collection<File> selectedFiles = fileTree.getSelectedFiles();

                updateInformationPanel(selectedFiles);

                // Passing null first resets previewFile, so background results for the previous
                // selection are discarded even when the new selection has several files or none.
                updatePreviewImage(null);
                if(selectedFiles.size() == 1) {
                    updatePreviewImage(selectedFiles.iterator().next());
                }
            }
        });

        fileTree.addMouseListener(new MouseAdapter() {
            /**
             * Runs whenever the user double clicks on a file or directory in the FileTree
             */
            public void mouseReleased(MouseEvent e) {
                // Only a left-button double-click acts.
                if(e.getButton() == MouseEvent.BUTTON1) {
                    if(e.getClickCount() == 2) {
                        Collection<File> selectedFiles = fileTree.getSelectedFiles();

                        LinkedList<File> supported = new LinkedList<File>();

                        for(File file : selectedFiles) {
                            // Keeps only paths that FileType accepts, which may leave the list
                            // empty.
                            if(FileType.isSupported(file.getAbsolutePath())) {
                                supported.add(file);
                            }
                        }

                        if(supported.size() > 0) {
                            // History and "browse_dir" use the parent folder of the first
                            // supported file only.
                            File parent = supported.get(0).getParentFile();
                            // getPreviousHistory reloads the combo from the saved property first.
                            // The new folder is appended after the surviving entries and the whole
                            // list is saved.
                            if(!getPreviousHistory().contains(parent.getAbsolutePath())) {
                                previousCombo.addItem(parent.getAbsolutePath());
                                savePreviousHistory();
                            }
                            OnyxApp.setProperty("browse_dir", parent.getAbsolutePath());
                        }

                        // This is called even when nothing is supported, and then passes a
                        // zero-length array.
                        if(pageManager != null) pageManager.createNewSources(supported.toArray(new File[supported.size()]));
                    }
                }
            }
        });

        return scrollPane;
    }

    private JPanel createPreviewPanel() {
        JPanel previewPanel = new JPanel();

        // A fixed 190x190 box around the 180x180 thumbnails requested in updatePreviewImage.
        Dimension sizePreviewPanel = new Dimension(190, 190);
        previewPanel.setSize(sizePreviewPanel);
        previewPanel.setPreferredSize(sizePreviewPanel);
        previewPanel.setMaximumSize(sizePreviewPanel);
        previewPanel.setMinimumSize(sizePreviewPanel);

        previewPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK), "Preview"), BorderFactory
                .createEmptyBorder(0, 2, 2, 2)));
        previewPanel.setLayout(new BoxLayout(previewPanel, BoxLayout.X_AXIS));
        previewLabel = new JLabel("");
        // Glue on both sides keeps the preview label horizontally centered.
        previewPanel.add(Box.createHorizontalGlue());
        previewPanel.add(previewLabel);
        previewPanel.add(Box.createHorizontalGlue());
        return previewPanel;
    }

    private JPanel createInformationPanel() {
        informationPanel = new JPanel(new StackedBorderLayout());
        TitledBorder m_myBorder = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK), "Information");
        informationPanel.setBorder(BorderFactory.createCompoundBorder(m_myBorder, BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        // Called with null so the startup layout shows "0 files Selected" and blank fields. This
        // needs dimensionLabel to exist already.
        updateInformationPanel(null);
        return informationPanel;
    }

    /**
     * Updates the file's preview in the preview panel
     * 
     * @param selectedFile
     *            , the file to preview
     */
    final void updatePreviewImage(final File selectedFile) {
        // Recorded before any checks, even for null or unsupported files, so any background task
        // still running for an earlier file finds a mismatch and leaves the labels alone.
        previewFile = selectedFile;
        // Directories, missing files and unsupported types clear the icon and the dimensions.
        if(selectedFile == null || !selectedFile.isFile() || !FileType.isSupported(selectedFile.getAbsolutePath())) {
            dimensionLabel.setText("");
            previewLabel.setIcon(null);
            
            return;
        }

        if(thumbManager != null) {
            // Requests a 180x180 thumbnail. When the Future is null, the preview label is left
            // unchanged and only the dimensions are filled in later.
            final Future<?> fetchThumbFromFile = thumbManager.get(selectedFile, new Dimension(180, 180), null);

            if(fetchThumbFromFile != null) {
                previewLabel.setIcon(null);
                previewLabel.setText("Rendering Preview");
            }

            // Each call submits a new task and earlier ones are not cancelled; results are only
            // shown if their file is still the one being previewed.
            loadPreviewExecutor.submit(new Runnable() {

                /**
                 * Attempts to get a preview image and displays it as well as the images dimmensions
                 */
                @Override
                public void run() {
                    BufferedImage theImage = null;
                    if(fetchThumbFromFile != null) {
                        try {
                            // get() blocks this pool thread until the thumbnail is ready. An
                            // interrupt or a failure leaves theImage null, which is shown as no
                            // icon.
                            theImage = (BufferedImage) fetchThumbFromFile.get();
                        } catch (InterruptedException e) {
                        } catch (ExecutionException e) {
                        }
                    }
                    final BufferedImage previewImage = theImage;

                    Dimension dims = null;
                    try {
                        // Reads the whole image only to learn its width and height. An IOException
                        // or RuntimeException, including the NullPointerException from a null
                        // result, leaves dims null and the dimensions label blank.
                        RenderedImage renderImage = ImageRead.read(selectedFile, null, null);
                        dims = new Dimension(renderImage.getWidth(), renderImage.getHeight());
                    } catch(IOException | RuntimeException e) {}
                    final Dimension previewDims = dims;

                    // Label updates are made on the Swing event thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // A reference comparison against the file most recently requested. If
                            // the user has moved on, even to a new File for the same path, this
                            // result is dropped.
                            if(previewFile != selectedFile) return;
                            // The icon and text are touched only when a thumbnail was requested,
                            // which replaces the "Rendering Preview" text set earlier.
                            if(fetchThumbFromFile != null) {
                                previewLabel.setIcon(previewImage == null ? null : new ImageIcon(previewImage));
                                previewLabel.setText("");
                            }
                            if(previewDims != null) {
                                dimensionLabel.setText(previewDims.width + " x " + previewDims.height);
                            } else {
                                dimensionLabel.setText("");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Displays the files information in the information panel
     * 
     * @param selectedFiles
     *            , the selected files
     */
    final void updateInformationPanel(Collection<File> selectedFiles) {
        // Rebuilds every row on each call. Null or empty input shows "0 files Selected" with blank
        // fields. One file fills in name, date and size, with no size for directories. Three files
        // show "3 files selected" with blank fields.
        informationPanel.removeAll();
        String filesSelected = "0 files Selected";
        String selectedFileName = "";
        String selectedFileModified = "";
        String selectedFileSize = "";

        if(selectedFiles != null) {
            if(selectedFiles.size() == 1) {
                File selectedFile = selectedFiles.iterator().next();
                filesSelected = "1 file selected";
                selectedFileName += selectedFile.getName();
                // File.lastModified returns 0 for a missing file, which then shows the epoch in
                // local time.
                selectedFileModified += dateFormatter.format(new Date(selectedFile.lastModified()));

                if(!selectedFile.isDirectory()) {
                    selectedFileSize += getReadableFileSize(selectedFile.length());
                }
            } else if(selectedFiles.size() > 1) {
                filesSelected = Integer.toString(selectedFiles.size()) + " files selected";
            }
        }

        JPanel filesSelectedPanel = new JPanel();
        filesSelectedPanel.setLayout(new BoxLayout(filesSelectedPanel, BoxLayout.X_AXIS));
        filesSelectedPanel.add(Box.createHorizontalGlue());
        filesSelectedPanel.add(new JLabel(filesSelected));
        filesSelectedPanel.add(Box.createHorizontalGlue());
        informationPanel.add(filesSelectedPanel, "North");

        JPanel nameHolder = new JPanel();
        nameHolder.setLayout(new BoxLayout(nameHolder, BoxLayout.X_AXIS));
        nameHolder.add(new JLabel("Name: "));
        nameHolder.add(Box.createHorizontalGlue());
        nameHolder.add(new JLabel(selectedFileName));
        informationPanel.add(nameHolder, "North");

        JPanel modifiedHolder = new JPanel();
        modifiedHolder.setLayout(new BoxLayout(modifiedHolder, BoxLayout.X_AXIS));
        modifiedHolder.add(new JLabel("Modified: "));
        modifiedHolder.add(Box.createHorizontalGlue());
        modifiedHolder.add(new JLabel(selectedFileModified));
        informationPanel.add(modifiedHolder, "North");

        JPanel sizeHolder = new JPanel();
        sizeHolder.setLayout(new BoxLayout(sizeHolder, BoxLayout.X_AXIS));
        sizeHolder.add(new JLabel("Size: "));
        sizeHolder.add(Box.createHorizontalGlue());
        sizeHolder.add(new JLabel(selectedFileSize));
        informationPanel.add(sizeHolder, "North");
        
        JPanel dimensionHolder = new JPanel();
        dimensionHolder.setLayout(new BoxLayout(dimensionHolder, BoxLayout.X_AXIS));
        dimensionHolder.add(new JLabel("Dimensions: "));
        dimensionHolder.add(Box.createHorizontalGlue());
        // The shared dimensionLabel is moved into the new row. Its text comes from
        // updatePreviewImage, not from this method.
        dimensionHolder.add(dimensionLabel);
        informationPanel.add(dimensionHolder, "North");

        // Refreshes both panels after their children were replaced.
        informationPanel.updateUI();
        updateUI();
    }

    private static String getReadableFileSize(long size) {
        // The thresholds are binary powers: 1073741824 is 1024³ and 1048576 is 1024². For example,
        // 1572864 gives "1.5 MB", 1536 gives "1.5 KB" and 1023 gives "1023 B".
        if(size >= 1073741824) {
            return decFormatter.format((float) size / 1024 / 1024 / 1024) + " GB";
        } else if(size >= 1048576) {
            return decFormatter.format((float) size / 1024 / 1024) + " MB";
        } else if(size >= 1024) {
            return decFormatter.format((float) size / 1024) + " KB";
        } else if(size > 0 && size < 1024) {
            return decFormatter.format(size) + " B";
        } else {
            // Zero and negative sizes both read "0 B".
            return "0 B";
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if(e.getSource().equals(previousCombo)) {
            // Skips the prompt (index 0) and the no-selection case (-1).
            if(previousCombo.getSelectedIndex() <= 0) return;

            String selectedFolder = ((String) previousCombo.getSelectedItem());

            File toDisplay = new File(selectedFolder);
            // An existing folder is shown in the tree. A stale entry is removed from the combo and
            // the history is saved without it.
            if(toDisplay.exists() && toDisplay.isDirectory()) {
                fileTree.setTree(toDisplay, true);
            } else {
                previousCombo.removeItem(selectedFolder);
                savePreviousHistory();
            }

            // Puts the prompt back so the same folder can be chosen again. Any action event this
            // fires stops at the index check above.
            previousCombo.setSelectedIndex(0);
        }
    }
}
