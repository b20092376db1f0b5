/*
 * Modal dialog that lists archived cut files grouped by device model, and lets the user move
 * selected files back into the input directory or delete them after a confirmation. It wires a
 * CutterTreeModel and CutFileInfoTreeCellRenderer into a JTree. valueChanged trims the selection
 * to file leaves and enables or disables the two buttons. actionPerformed acts on the selection,
 * then clears it and rebuilds the model. The static getString provides localized text to the
 * dialog, the model and the renderer.
 */
package onyx.cutserver;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import onyx.core.cutfile.svg.CutFileInfo;
import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.Customizer;

@LanguageResourceKey("cutserver") 
public class RecycleDialog extends BasicDialog implements TreeSelectionListener, BasicDialog.DialogListener {
	//
	// Members
	//
	
	public static final String			archiveLocation		= "archive";
	private JButton						restoreButton;
	private JButton						deleteButton;
	/**
	 * The tree is package-visible because CutterTreeModel reads and restores its selection during
	 * each rebuild.
	 */
	JTree								tree;

	//
	// Public methods
	//
	
	/***
	 * Constructor
	 * @param parent owner of the dialog
	 */
	public RecycleDialog(JComponent parent) {
		super(parent,true);
		
		// set dialog properties
		
		this.setAcceptVisible(true);
		this.setAcceptText(getString("close"));
		this.setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
		this.setDefaultButton(0);
		this.setListener(this);
		this.setSize(new Dimension(400,400));
		this.setResizable(true);
		
		// arrange dialog layout
		
		JPanel mainPanel = new JPanel();
		mainPanel.setBackground(Customizer.getInstance().getColor("desktop_color"));
		mainPanel.setLayout(new BorderLayout());
		
		restoreButton = new JButton(getString("restore_files"));
		deleteButton = new JButton(getString("delete_files"));
		// Both buttons share the width of the wider one. For example, preferred widths of 90 and
		// 110 make both 110 wide.
		Dimension d = restoreButton.getPreferredSize();
		d.width = Math.max(d.width, deleteButton.getPreferredSize().width);
		
		// assemble restore button
		
		restoreButton.addActionListener(this);
		restoreButton.setSize(d);
		// Setting the maximum size stops the horizontal BoxLayout from stretching the buttons.
		restoreButton.setMaximumSize(d);
		restoreButton.setMinimumSize(d);
		restoreButton.setAlignmentX(.5f);
		// Both buttons stay disabled until valueChanged sees a file leaf selected.
		restoreButton.setEnabled(false);
		
		// assemble delete button
		
		deleteButton.addActionListener(this);
		deleteButton.setSize(d);
		deleteButton.setMaximumSize(d);
		deleteButton.setMinimumSize(d);
		deleteButton.setAlignmentX(.5f);
		deleteButton.setEnabled(false);
		
		// assemble buttons panel
		
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setOpaque(false);
		buttonsPanel.setLayout(new BoxLayout(buttonsPanel,BoxLayout.X_AXIS));
		// Glue on both sides centers the pair of buttons.
		buttonsPanel.add(Box.createHorizontalGlue());
		buttonsPanel.add(restoreButton);
		buttonsPanel.add(Box.createHorizontalStrut(5));
		buttonsPanel.add(deleteButton);
		buttonsPanel.add(Box.createHorizontalGlue());
		
		// assemble tree
		
		CutterTreeModel treeModel = new CutterTreeModel(this);
		tree = new JTree(treeModel);
		// The root string is hidden, so the cutter nodes appear as top-level rows with expand
		// handles.
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setAlignmentX(.5f);
		tree.setCellRenderer(new CutFileInfoTreeCellRenderer(this));
		tree.addTreeSelectionListener(this);
		// The archive is listed when the dialog opens, and listed again after each restore or delete
		treeModel.updateCutterFileList();
		
		// add components to main panel
		
		JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new BoxLayout(innerPanel,BoxLayout.Y_AXIS));
		innerPanel.add(new JScrollPane(tree,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
		innerPanel.add(Box.createVerticalStrut(5));
		innerPanel.add(buttonsPanel);
		innerPanel.add(Box.createVerticalStrut(5));

		mainPanel.add(innerPanel,BorderLayout.CENTER);
	
		// add main panel to dialog
		
		this.setView(mainPanel);
		this.setTitle(getString("recycle"));
	}
	
	//
	// Private methods
	//
	
	/***
	 * Queries the string table for a string
	 * @param key string key
	 * @return string
	 */
	static String getString(String key) {
		// The key is looked up for RecycleDialog. Because the method is static, the model and
		// renderer can call it without an instance.
		return ResourceProvider.Factory.getInstance().getString(RecycleDialog.class,key);
	}
	
	//
	// Implementation of Listener
	//
	
	public void accept() {
		
	}

	/**
	 * Closing the dialog does no extra work here, and neither does help below.
	 */
	public void cancel() {
		
	}

	public void help() {
		
	}
	
	//
	// Implementatin of ActionListener
	//
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource()==restoreButton) {
			// restore files
			
			TreePath[] selectedPaths = tree.getSelectionPaths();
			// With nothing selected, the restore action does nothing.
			if (selectedPaths==null) return;
			for (TreePath selectedPath : selectedPaths) {
				CutFileInfo cfi = null;
				if (selectedPath.getLastPathComponent() instanceof CutFileInfo) {
					cfi = (CutFileInfo) selectedPath.getLastPathComponent();
					String fileName = cfi.file.getName();
					if (cfi.file.exists()) {
						// renameTo moves the file into the input directory under the same name. If
						// the move fails, the file stays in the archive and shows again after the
						// refresh.
						cfi.file.renameTo(new File(CutServerApp.getInputDir()+File.separator+fileName));
					}
				}
			}
			
			// Clearing the selection first gives the rebuild no paths to restore, so entries that
			// were moved out are not reselected.
			tree.clearSelection();
			((CutterTreeModel) tree.getModel()).updateCutterFileList();
		} else if (e.getSource()==deleteButton) {
			// delete files
			
			TreePath[] selectedPaths = tree.getSelectionPaths();
			
			// With nothing selected, no confirmation is asked.
			if (selectedPaths==null || selectedPaths.length<=0) return;
			
			// ask for confirmation
			
			ConfirmDialog dialog = null;
			// One selected path gets the singular question, and two or more get the plural one.
			if (selectedPaths.length<=1) {
				dialog = new ConfirmDialog(true,"",getString("confirm_delete_question"),false);
			} else {
				dialog = new ConfirmDialog(true,"",getString("confirm_delete_files_question"),false);
			}
			// yesPressed is read once the dialog has closed. Files are deleted only when the user
			// answered yes.
			dialog.showDialog(true);
			
			// get user's response
			
			if (dialog.yesPressed()) {
				
				// delete files
				
				for (TreePath selectedPath : selectedPaths) {
					CutFileInfo cfi = null;
					if (selectedPath.getLastPathComponent() instanceof CutFileInfo) {
						cfi = (CutFileInfo) selectedPath.getLastPathComponent();
						if (cfi.file.exists()) {
							cfi.file.delete();
						}
					}
				}
				
				tree.clearSelection();
				((CutterTreeModel) tree.getModel()).updateCutterFileList();
			}
		} else {
			// Any other source, such as the dialog's own close button, goes to BasicDialog.
			super.actionPerformed(e);
		}
	}

	//
	// Implementation of TreeSelectionListener
	//
	
	public void valueChanged(TreeSelectionEvent e) {
		if (e.getSource()==tree) {
			
			// discard any category 
			
			TreePath[] selectedPaths = tree.getSelectionPaths();
			if (selectedPaths!=null) {
				for (TreePath selectedPath : selectedPaths) {
					// Category rows are dropped so that restore and delete only ever see
					// CutFileInfo paths. Removing a path fires this listener again, while the loop
					// keeps working on its earlier copy of the paths.
					if (!(selectedPath.getLastPathComponent() instanceof CutFileInfo)) {
						tree.removeSelectionPath(selectedPath);
					}
				}
			}
			
			// setup status of restore and delete buttons
			
			if (tree.getSelectionPaths()!=null && tree.getSelectionPaths().length>0) {
				restoreButton.setEnabled(true);
				deleteButton.setEnabled(true);
			} else {
				restoreButton.setEnabled(false);
				deleteButton.setEnabled(false);
			}
		}
	}
}
