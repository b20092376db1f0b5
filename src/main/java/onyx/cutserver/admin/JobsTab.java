package onyx.cutserver.admin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;

import onyx.core.admin.AdminTab;
import onyx.core.admin.TabState;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;

/**
 * Job options: what happens to a job file once it is cut ("recycle": 1 archives it, 2 deletes it)
 * and the user hot folders watched for cut files ("user_hotfolders": path;enabled;path;enabled...).
 */
@LanguageResourceKey("cutserver/admin")
public class JobsTab implements AdminTab, ActionListener {

    private JPanel mainPanel;
    private JRadioButton archiveRadio;
    private JRadioButton deleteRadio;
    private DefaultTableModel folderModel;
    private JTable folderTable;
    private JButton addButton;
    private JButton removeButton;

    // The last loaded or saved values.
    private boolean deleteAfterCut;
    private String hotFolders;

    public JobsTab() {
        this.load();

        Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        this.mainPanel = new JPanel();
        this.mainPanel.setLayout(new StackedBorderLayout(5, 5));
        this.mainPanel.setBorder(emptyBorder);

        // After cutting: archive or delete.
        JPanel recyclePanel = new JPanel();
        recyclePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        recyclePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(this.getString("after_cutting")), emptyBorder));
        recyclePanel.setLayout(new BoxLayout(recyclePanel, BoxLayout.Y_AXIS));
        this.archiveRadio = new JRadioButton(this.getString("archive_job"));
        this.deleteRadio = new JRadioButton(this.getString("delete_job"));
        ButtonGroup group = new ButtonGroup();
        group.add(this.archiveRadio);
        group.add(this.deleteRadio);
        recyclePanel.add(this.archiveRadio);
        recyclePanel.add(this.deleteRadio);

        // User hot folders.
        JPanel folderPanel = new JPanel(new BorderLayout(5, 5));
        folderPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(this.getString("hot_folders")), emptyBorder));
        this.folderModel = new DefaultTableModel(new Object[] { this.getString("enabled"), this.getString("folder") }, 0) {
            private static final long serialVersionUID = 1L;

            public Class<?> getColumnClass(int column) {
                return column == 0 ? Boolean.class : String.class;
            }

            public boolean isCellEditable(int row, int column) {
                return column == 0;
            }
        };
        this.folderTable = new JTable(this.folderModel);
        this.folderTable.getColumnModel().getColumn(0).setMaxWidth(80);
        JScrollPane scrollPane = new JScrollPane(this.folderTable);
        scrollPane.setPreferredSize(new java.awt.Dimension(300, 150));
        folderPanel.add(scrollPane, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        this.addButton = new JButton(this.getString("add"));
        this.addButton.addActionListener(this);
        this.removeButton = new JButton(this.getString("remove"));
        this.removeButton.addActionListener(this);
        buttonPanel.add(this.addButton);
        buttonPanel.add(this.removeButton);
        folderPanel.add(buttonPanel, BorderLayout.SOUTH);

        this.mainPanel.add(recyclePanel, BorderLayout.NORTH);
        this.mainPanel.add(folderPanel, BorderLayout.NORTH);

        this.revert();
    }

    private String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
    }

    @Override
    public String getName() {
        return this.getString("job_options");
    }

    @Override
    public ImageIcon getImageIcon() {
        return ImageUtil.createImageIcon(this.getClass(), "images/Jobs.png");
    }

    @Override
    public JComponent getUI() {
        return this.mainPanel;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.addButton) {
            JFileChooser chooser = new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (chooser.showOpenDialog(this.mainPanel) == JFileChooser.APPROVE_OPTION) {
                File folder = chooser.getSelectedFile();
                this.folderModel.addRow(new Object[] { Boolean.TRUE, folder.getAbsolutePath() });
            }
        } else if (e.getSource() == this.removeButton) {
            int[] rows = this.folderTable.getSelectedRows();
            for (int i = rows.length - 1; i >= 0; i--) {
                this.folderModel.removeRow(rows[i]);
            }
        }
    }

    /**
     * The folder table as the "user_hotfolders" value.
     */
    private String foldersFromTable() {
        StringBuilder sb = new StringBuilder();
        for (int row = 0; row < this.folderModel.getRowCount(); row++) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(this.folderModel.getValueAt(row, 1)).append(';').append(this.folderModel.getValueAt(row, 0));
        }
        return sb.toString();
    }

    @Override
    public TabState save() {
        boolean changed = false;
        if (this.deleteAfterCut != this.deleteRadio.isSelected()) {
            this.deleteAfterCut = this.deleteRadio.isSelected();
            OnyxApp.setProperty("recycle", this.deleteAfterCut ? "2" : "1");
            changed = true;
        }
        String folders = this.foldersFromTable();
        if (!folders.equals(this.hotFolders)) {
            this.hotFolders = folders;
            OnyxApp.setProperty("user_hotfolders", folders);
            changed = true;
        }
        return new TabState(changed, false);
    }

    @Override
    public void load() {
        this.deleteAfterCut = "2".equals(OnyxApp.getProperty("recycle", "1"));
        this.hotFolders = OnyxApp.getProperty("user_hotfolders", "");
    }

    @Override
    public void revert() {
        this.archiveRadio.setSelected(!this.deleteAfterCut);
        this.deleteRadio.setSelected(this.deleteAfterCut);
        this.folderModel.setRowCount(0);
        StringTokenizer tokens = new StringTokenizer(this.hotFolders, ";");
        while (tokens.hasMoreTokens()) {
            String path = tokens.nextToken();
            boolean enabled = tokens.hasMoreTokens() && Boolean.valueOf(tokens.nextToken());
            this.folderModel.addRow(new Object[] { Boolean.valueOf(enabled), path });
        }
    }

    @Override
    public void reload() {
    }

    @Override
    public void updateUnitsAndPrecision(boolean metric, int precision) {
        // Not used.
    }
}
