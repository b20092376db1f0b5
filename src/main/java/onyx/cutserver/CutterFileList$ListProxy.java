/*
 * Swing panel that shows one cutter's files: a header with the cutter's description and a
 * configure button, above a sortable, multi-select table backed by CutFileModel. The UI is built
 * lazily on the first ordinary updateProxy call. Each later call refreshes rows, sizes the
 * viewport and re-selects the rows whose paths the list manager holds for this cutter.
 * Right-clicks open a delete/archive menu over rows or a column-visibility menu over the header.
 * The column layout is saved to and restored from an application property keyed by the sanitized
 * cutter description plus " table".
 */
package onyx.cutserver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

import onyx.core.cutfile.svg.CutFileInfo;
import onyx.cutter.CutProvider;
import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.table.OnyxTable;
import onyx.framework.messages.AdminDialogUpdateMessage;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.XMLUtil;

class CutterFileList$ListProxy extends ToolShadowPanel
    implements ActionListener, MouseListener, PopupMenuListener, TableColumnModelListener, IVisualProxy
{

    public JComponent getComponent()
    {
        return this;
    }

    public synchronized void updateProxy(Object updateSource)
    {
        // A settings-changed notice only re-renders cell values, such as units and precision, and
        // returns before layout and selection sync.
        if(updateSource != null && updateSource.equals(AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED))
        {
            cutFileModel.fireTableDataChanged();
            return;
        }
        // Components are created on the first ordinary update, so every later step can rely on
        // fileTable and cutFileModel existing.
        if(!constructed)
        {
            initializeUI();
            constructed = true;
        }
        cutFileModel.fireTableDataChanged();
        // The viewport asks for at most maxRows rows. For example, 3 files at a 16-pixel row
        // height request 48 pixels, and 20 files are capped at 8 rows, or 128 pixels.
        int numModelRows = Math.min(maxRows, cutterFileList.fileList.size());
        int height = numModelRows * fileTable.getRowHeight();
        Dimension size = new Dimension(10, height);
        fileTable.setPreferredScrollableViewportSize(size);
        fileTable.updateUI();
        updateUI();
        ArrayList list = cutterFileList.listManager.getCutFiles();
        if(list == null || list.size() == 0)
            fileTable.clearSelection();
        if(list != null)
        {
            // When the manager's current files belong to another cutter, nothing in this table is
            // highlighted.
            if(cutterFileList.listManager.getCutter() != cutterFileList.cutter)
            {
                fileTable.clearSelection();
                return;
            }
            // Each row whose path appears in the manager's list is added to the selection; if none
            // match, the selection is cleared.
            int activeIndex = -1;
            Iterator iterator = cutterFileList.fileList.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                CutFileInfo cfi = (CutFileInfo)iterator.next();
                if(list.contains(cfi.filePath))
                {
                    activeIndex = cutterFileList.fileList.indexOf(cfi);
                    int activeRow = fileTable.convertRowIndexToView(activeIndex);
                    fileTable.addRowSelectionInterval(activeRow, activeRow);
                }
            } while(true);
            if(activeIndex == -1)
                fileTable.clearSelection();
        }
    }

    private void initializeUI()
    {
        // Runs once, from updateProxy. It builds the menus, header and table, restores the saved
        // column layout, and only then attaches the column and header listeners.
        setOpaque(false);
        setLayout(new StackedBorderLayout());
        setAlignmentX(LEFT_ALIGNMENT);
        menu = new JPopupMenu();
        menu.addPopupMenuListener(this);
        deleteMenuItem = new JMenuItem(CutterFileList.getString("delete"));
        deleteMenuItem.addActionListener(this);
        archiveMenuItem = new JMenuItem(CutterFileList.getString("archive"));
        archiveMenuItem.addActionListener(this);
        menu.add(deleteMenuItem);
        menu.add(archiveMenuItem);
        // The header label shows the cutter's description, the same text that keys the saved
        // column layout.
        folderLabel = new JLabel(cutterFileList.cutter.getDescription());
        Font font = folderLabel.getFont();
        // The label keeps its current size and adds bold to its current style value.
        font = font.deriveFont(font.getStyle() + Font.BOLD, font.getSize());
        folderLabel.setFont(font);
        folderLabel.setForeground(Color.WHITE);
        folderLabel.setAlignmentX(LEFT_ALIGNMENT);
        configureButton = createButton(null, ImageUtil.createImageIcon(getClass(), "images/configureCutter.png"), ImageUtil.createImageIcon(getClass(), "images/configureCutterPressed.png"), CutterFileList.getString("configure_cutter"));
        configureButton.setOpaque(false);
        configureButton.setBorderPainted(false);
        configureButton.setContentAreaFilled(false);
        ImageIcon deleteCutterIcon = ImageUtil.createImageIcon(getClass(), "images/deleteCutter.png");
        ImageIcon deleteCutterPressedIcon = ImageUtil.createImageIcon(getClass(), "images/deleteCutterPressed.png");
        StackedBorderLayout layout = new StackedBorderLayout(1, 1);
        JPanel headerPanel = new JPanel();
        headerPanel.setLayout(layout);
        headerPanel.setBorder(BorderFactory.createEmptyBorder(4, 3, 4, 3));
        headerPanel.setOpaque(false);
        headerPanel.add(folderLabel, BorderLayout.WEST);
        headerPanel.add(configureButton, BorderLayout.EAST);
        cutFileModel = new CutterFileList$ListProxy$CutFileModel(this);
        fileTable = new CutterFileList.CutterTable(cutterFileList, cutFileModel);
        fileTable.setShadePolicy(OnyxTable.ShadePolicy.EVEN_ROWS);
        // With a row sorter on, every view row index must be converted to a model index before
        // indexing fileList, as the handlers here do.
        fileTable.setAutoCreateRowSorter(true);
        fileTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        fileTable.setOpaque(false);
        fileTable.setRowSelectionAllowed(true);
        fileTable.setShowHorizontalLines(false);
        fileTable.setShowVerticalLines(false);
        fileTable.getTableHeader().setReorderingAllowed(true);
        headerMenu = new JPopupMenu();
        nameMenuItem = new JCheckBoxMenuItem(CutterFileList.getString("name"));
        nameMenuItem.addActionListener(this);
        fileMenuItem = new JCheckBoxMenuItem(CutterFileList.getString("file"));
        // The File item is disabled, so the File column cannot be hidden from the header menu.
        fileMenuItem.setEnabled(false);
        fileMenuItem.addActionListener(this);
        sizeMenuItem = new JCheckBoxMenuItem(CutterFileList.getString("size"));
        sizeMenuItem.addActionListener(this);
        mediaMenuItem = new JCheckBoxMenuItem(CutterFileList.getString("media"));
        mediaMenuItem.addActionListener(this);
        dateMenuItem = new JCheckBoxMenuItem(CutterFileList.getString("date"));
        dateMenuItem.addActionListener(this);
        headerMenu.add(nameMenuItem);
        headerMenu.add(fileMenuItem);
        headerMenu.add(sizeMenuItem);
        headerMenu.add(mediaMenuItem);
        headerMenu.add(dateMenuItem);
        // persisted layout: "<count>;<modelIndex>;...;;"
        String tableString = OnyxApp.getProperty(XMLUtil.sanitizeXMLString((new StringBuilder()).append(cutterFileList.cutter.getDescription()).append(" table").toString()));
        if(tableString != null)
        {
            // Restoring starts with every column hidden and turns on only those the saved string
            // lists.
            cutFileModel.setColumnVisible(0, false);
            cutFileModel.setColumnVisible(1, false);
            cutFileModel.setColumnVisible(2, false);
            cutFileModel.setColumnVisible(3, false);
            cutFileModel.setColumnVisible(4, false);
            StringTokenizer tokens = new StringTokenizer(tableString, ";");
            boolean showingFile = false;
            int numColumns = 0;
            if(tokens.hasMoreElements())
            {
                String num = tokens.nextToken();
                // A count that is not all digits leaves numColumns at 0, so no listed column is
                // restored and only the forced File column shows.
                if(isNumber(num))
                    numColumns = Integer.valueOf(num).intValue();
                int viewIndex = 0;
                int i = 0;
                // Each listed index is marked visible and moved to the next view slot, so list
                // order sets left-to-right order. For example, 3;1;0;4;; marks File, Name and Date
                // visible and moves them to slots 0, 1 and 2. Tokens beyond the count are ignored,
                // and an index outside 0 to 4 takes no slot.
                do
                {
                    if(i >= numColumns || !tokens.hasMoreElements())
                        break;
                    int modelIndex = Integer.valueOf(tokens.nextToken()).intValue();
                    if(modelIndex == 0)
                    {
                        cutFileModel.setColumnVisible(0, true);
                        fileTable.getColumnModel().moveColumn(fileTable.convertColumnIndexToView(0), viewIndex++);
                    } else
                    if(modelIndex == 1)
                    {
                        cutFileModel.setColumnVisible(1, true);
                        fileTable.getColumnModel().moveColumn(fileTable.convertColumnIndexToView(1), viewIndex++);
                        showingFile = true;
                    } else
                    if(modelIndex == 2)
                    {
                        cutFileModel.setColumnVisible(2, true);
                        fileTable.getColumnModel().moveColumn(fileTable.convertColumnIndexToView(2), viewIndex++);
                    } else
                    if(modelIndex == 3)
                    {
                        cutFileModel.setColumnVisible(3, true);
                        fileTable.getColumnModel().moveColumn(fileTable.convertColumnIndexToView(3), viewIndex++);
                    } else
                    if(modelIndex == 4)
                    {
                        cutFileModel.setColumnVisible(4, true);
                        fileTable.getColumnModel().moveColumn(fileTable.convertColumnIndexToView(4), viewIndex++);
                    }
                    i++;
                } while(true);
            }
            // The File column is visible after any restore, even when the saved string omitted it.
            if(!showingFile)
                cutFileModel.setColumnVisible(1, true);
        } else
        {
            // With no saved layout, all five columns show.
            cutFileModel.setColumnVisible(0, true);
            cutFileModel.setColumnVisible(1, true);
            cutFileModel.setColumnVisible(2, true);
            cutFileModel.setColumnVisible(3, true);
            cutFileModel.setColumnVisible(4, true);
        }
        // Visibility flags change silently, so this structure change is what makes the table
        // rebuild its columns.
        cutFileModel.fireTableStructureChanged();
        // Listeners are attached only after the restore, so the moves and the column rebuild above
        // do not call persistData and overwrite the saved layout mid-restore.
        fileTable.getColumnModel().addColumnModelListener(this);
        fileTable.getTableHeader().addMouseListener(this);
        int fontSize = 0;
        String useDefaultFontSize = OnyxApp.getProperty("use_default_font_size");
        // A custom font size applies only when use_default_font_size is explicitly false, and rows
        // grow only above 12 points; for example, 14 gives a row height of 18.
        if(useDefaultFontSize != null && !Boolean.valueOf(useDefaultFontSize).booleanValue())
        {
            String size = OnyxApp.getProperty("font_size");
            if(size != null)
                fontSize = Integer.valueOf(size).intValue();
        }
        if(fontSize > 12)
            fileTable.setRowHeight(fontSize + 4);
        // Row clicks drive job selection and the row menu through the handler created here.
        fileTable.addMouseListener(new CutterFileList$ListProxy$1(this));
        JScrollPane scroller = new JScrollPane(fileTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroller.setAlignmentX(LEFT_ALIGNMENT);
        add(headerPanel, "North");
        add(scroller);
    }

    /**
     * Registers this panel as the button's action listener, so clicks arrive in actionPerformed; a
     * null pressedIcon keeps the default pressed look.
     */
    private JButton createButton(String label, ImageIcon icon, ImageIcon pressedIcon, String tooltip)
    {
        JButton button = new JButton(label, icon);
        if(pressedIcon != null)
            button.setPressedIcon(pressedIcon);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setFocusPainted(false);
        button.setToolTipText(tooltip);
        button.addActionListener(this);
        return button;
    }

    /**
     * Accepts only ASCII digits, so a sign or decimal point makes it false; it guards the parse of
     * the saved column count.
     */
    private boolean isNumber(String s)
    {
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if(c < '0' || c > '9')
                return false;
        }

        return true;
    }

    /**
     * Does nothing before initializeUI has created the table. Otherwise it writes the column
     * count, then each column's model index in current view order, then one extra separator; for
     * example, three columns with model indices 1, 0 and 2 become 3;1;0;2;;.
     */
    private void persistData()
    {
        if(fileTable == null)
            return;
        // The key is built the same way as the one initializeUI reads, so a saved layout is found
        // again for the same cutter description.
        String tableName = XMLUtil.sanitizeXMLString((new StringBuilder()).append(cutterFileList.cutter.getDescription()).append(" table").toString());
        StringBuilder tableStringBuilder = new StringBuilder();
        int numCols = fileTable.getColumnCount();
        tableStringBuilder.append(numCols).append(";");
        for(int i = 0; i < numCols; i++)
            tableStringBuilder.append(fileTable.getColumnModel().getColumn(i).getModelIndex()).append(";");

        tableStringBuilder.append(";");
        OnyxApp.setProperty(tableName, tableStringBuilder.toString());
    }

    public void columnAdded(TableColumnModelEvent e)
    {
        persistData();
    }

    public void columnMarginChanged(ChangeEvent e)
    {
    }

    /**
     * Dragging a header fires many moves with equal from and to indices, and only an actual
     * position change is saved.
     */
    public void columnMoved(TableColumnModelEvent e)
    {
        if(e.getFromIndex() != e.getToIndex())
            persistData();
    }

    public void columnRemoved(TableColumnModelEvent e)
    {
        persistData();
    }

    public void columnSelectionChanged(ListSelectionEvent e)
    {
    }

    public void mouseClicked(MouseEvent e)
    {
        // Only a right-click on the header opens the column menu. The checkboxes are first synced
        // to current visibility, with File always shown checked, and the menu drops down just
        // below the header.
        if(e.getSource() == fileTable.getTableHeader() && e.getButton() == MouseEvent.BUTTON3)
        {
            nameMenuItem.setState(cutFileModel.isColumnVisible(0));
            fileMenuItem.setState(true);
            sizeMenuItem.setState(cutFileModel.isColumnVisible(2));
            mediaMenuItem.setState(cutFileModel.isColumnVisible(3));
            dateMenuItem.setState(cutFileModel.isColumnVisible(4));
            headerMenu.show(fileTable.getTableHeader(), e.getX(), fileTable.getTableHeader().getHeight());
        }
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void actionPerformed(ActionEvent evt)
    {
        int rows[];
        if(evt.getSource() == nameMenuItem)
        {
            // Each column checkbox sets its column's visibility to the new check state and fires a
            // structure change, so the table rebuilds its columns.
            if(nameMenuItem.getState())
                cutFileModel.setColumnVisible(0, true);
            else
                cutFileModel.setColumnVisible(0, false);
            cutFileModel.fireTableStructureChanged();
        } else
        if(evt.getSource() == fileMenuItem)
        {
            if(fileMenuItem.getState())
                cutFileModel.setColumnVisible(1, true);
            else
                cutFileModel.setColumnVisible(1, false);
            cutFileModel.fireTableStructureChanged();
        } else
        if(evt.getSource() == sizeMenuItem)
        {
            if(sizeMenuItem.getState())
                cutFileModel.setColumnVisible(2, true);
            else
                cutFileModel.setColumnVisible(2, false);
            cutFileModel.fireTableStructureChanged();
        } else
        if(evt.getSource() == mediaMenuItem)
        {
            if(mediaMenuItem.getState())
                cutFileModel.setColumnVisible(3, true);
            else
                cutFileModel.setColumnVisible(3, false);
            cutFileModel.fireTableStructureChanged();
        } else
        if(evt.getSource() == dateMenuItem)
        {
            if(dateMenuItem.getState())
                cutFileModel.setColumnVisible(4, true);
            else
                cutFileModel.setColumnVisible(4, false);
            cutFileModel.fireTableStructureChanged();
        } else
        if(evt.getSource() == deleteMenuItem)
        {
            // Selected view rows are converted to model rows before their CutFileInfo entries are
            // collected for deleteJobs.
            rows = fileTable.getSelectedRows();
            if(rows.length > 0)
            {
                ArrayList list = new ArrayList();
                int rs[] = rows;
                int i = 0;
                for(int l = rows.length; i < l; i++)
                {
                    int row = rs[i];
                    row = fileTable.convertRowIndexToModel(row);
                    list.add(cutterFileList.fileList.get(row));
                }

                deleteJobs(list);
            }
        } else
        if(evt.getSource() == archiveMenuItem)
        {
            rows = fileTable.getSelectedRows();
            if(rows.length > 0)
            {
                int rs[] = rows;
                int j = 0;
                for(int m = rows.length; j < m; j++)
                {
                    int row = rs[j];
                    row = fileTable.convertRowIndexToModel(row);
                    CutFileInfo cfi = cutterFileList.fileList.get(row);
                    // Each selected file is archived through a CutDocument built without a cutter.
                    // If its path is among the manager's current files, the job's document is
                    // cleared as well.
                    CutDocument doc = new CutDocument(cfi.file, null);
                    doc.archive();
                    // Clears the job's document when the archived row is one of the job's files.
                    if(cutterFileList.listManager.getCutFiles().contains(cfi.filePath))
                        cutterFileList.job.setCutDocument(null);
                }

            }
        } else
        if(evt.getSource().equals(configureButton))
        {
            // Auto-cut and roll-server work is paused and the job's checkSave runs before the
            // configuration dialog opens; both are resumed afterwards. The final settings-changed
            // message makes the owning list create a new driver and redraw its proxies.
            cutterFileList.stopAutoCut();
            cutterFileList.stopRollServer();
            cutterFileList.job.checkSave();
            CutProvider.getInstance().configureCutter(cutterFileList.cutter, OnyxApp.getOwningFrame());
            cutterFileList.startAutoCut();
            cutterFileList.startRollServer();
            Messenger.publish(this, new AdminSettingsChangedMessage());
        }
    }

    public void deleteJobs(ArrayList<CutFileInfo> list)
    {
        // A null or empty list does nothing. Unless display_delete_warning is false (the default
        // is true), the user confirms first. Ticking the don't-show option stores false and
        // publishes an admin dialog update, and any answer but yes deletes nothing.
        if(list == null || list.size() == 0)
            return;
        if(Boolean.parseBoolean(OnyxApp.getProperty("display_delete_warning", "true")))
        {
            ConfirmDialog dialog = new ConfirmDialog(true, "", CutterFileList.getString("confirm_delete_question"), true);
            dialog.showDialog(true);
            if(dialog.dontShowSelected())
            {
                OnyxApp.setProperty("display_delete_warning", "false");
                Messenger.publish(this, new AdminDialogUpdateMessage());
            }
            if(!dialog.yesPressed())
                return;
        }
        CutFileInfo cfi;
        CutDocument doc;
        // Each file is deleted through a CutDocument built without a cutter.
        for(Iterator iterator = list.iterator(); iterator.hasNext(); doc.delete())
        {
            cfi = (CutFileInfo)iterator.next();
            doc = new CutDocument(cfi.file, null);
        }

    }

    public void popupMenuCanceled(PopupMenuEvent e)
    {
        // Redraws the table when the row menu is dismissed without a choice.
        fileTable.updateUI();
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
    }

    private static final long serialVersionUID = -9141956402194895396L;
    private static final int NAME_COLUMN = 0;
    private static final int FILE_COLUMN = 1;
    private static final int SIZE_COLUMN = 2;
    private static final int MEDIA_COLUMN = 3;
    private static final int DATE_COLUMN = 4;
    JPopupMenu menu;
    JMenuItem deleteMenuItem;
    JMenuItem archiveMenuItem;
    private JPopupMenu headerMenu;
    private JCheckBoxMenuItem nameMenuItem;
    private JCheckBoxMenuItem fileMenuItem;
    private JCheckBoxMenuItem sizeMenuItem;
    private JCheckBoxMenuItem mediaMenuItem;
    private JCheckBoxMenuItem dateMenuItem;
    private JButton configureButton;
    /**
     * False until the first ordinary updateProxy builds the UI.
     */
    private boolean constructed;
    private CutterFileList$ListProxy$CutFileModel cutFileModel;
    CutterFileList.CutterTable fileTable;
    /**
     * Upper bound on the rows the viewport asks room for; the constructor sets it to 8.
     */
    private int maxRows;
    JLabel folderLabel;
    /**
     * Owning list, whose fileList, listManager, job and cutter are read by this panel and its
     * model, table and mouse handler.
     */
    final CutterFileList cutterFileList;

    public CutterFileList$ListProxy(CutterFileList cutterFileList)
    {
        super(3);
        constructed = false;
        maxRows = 8;
        this.cutterFileList = cutterFileList;
        setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    }
}
