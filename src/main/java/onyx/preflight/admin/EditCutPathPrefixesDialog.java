/*
 * Modal dialog for picking cut-path prefixes: thirteen built-in names appear as checkboxes in a
 * two-column grid, and extra names are kept in a list edited with add and delete buttons. The
 * constructor takes the current semicolon-separated prefix string; entries that exactly match a
 * built-in tick its checkbox, and all others go into the list. getPrefixString rebuilds the string
 * from ticked built-ins, in table order, followed by the list entries. Callers show the dialog,
 * then check okPressed before reading getPrefixString; accept sets that flag and closes, cancel
 * just closes.
 */
package onyx.preflight.admin;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("preflight/admin")
public class EditCutPathPrefixesDialog extends BasicDialog implements BasicDialog.DialogListener { 

	/**
	 * Stays false unless accept runs, so closing by cancel leaves the caller's prefix untouched.
	 */
	private boolean okPressed=false;
	
	private JList<String> prefixEditor;
	private JButton addButton;
	JButton deleteButton;
	
	private ArrayList<JCheckBox> prefixCheckBoxList=new ArrayList<JCheckBox>();
	/**
	 * Holds only the extra prefixes; built-in names live in the checkboxes and are never added
	 * here by createUI or the add button.
	 */
	private DefaultListModel<String> listModel;

	
	// defaults
    private String[] prefixList=
        {"CutContour", 
         "Through", 
         "Pounce",
         "Kiss",
         "Pen",
         "Crease",
         "Punch",
         "Drill",
         "Engrave",
         "Bevel",
         "Route",
         "Draw",
         "Score"};	
	
	public EditCutPathPrefixesDialog(JComponent parent, String currentPath){
		super(parent, true);
	
		setListener(this);
		setTitle(this.getString("cut_path_prefix_title"));
		setView(createUI(currentPath));
		
		setAcceptVisible(true);
		setCancelVisible(true);
		setResizable(true);
		// Automatic disposal is turned off because accept and cancel call dispose themselves.
		setDisposeOnAction(false);

	}

    private JComponent createUI(String currentPrefixes) {
        JPanel panel = new JPanel();
        //configure border
        final int pad = 5;
        panel.setBorder(BorderFactory.createEmptyBorder(pad, pad, pad, pad));
        //configure panel
        panel.setLayout(new StackedBorderLayout());

        final JLabel nameLabel = new JLabel();
           
        JTextArea textArea = new JTextArea(this.getString("cut_path_prefix_instr"));
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        // The instructions use a non-editable, transparent text area with a label's font and
        // colour so they read as wrapped label text.
        textArea.setFont(nameLabel.getFont());
        textArea.setEditable(false);
        textArea.setForeground(nameLabel.getForeground());
        textArea.setOpaque(false);
        panel.add(textArea, "North");
        panel.add(Box.createVerticalStrut(8), "North");
 
        // add the default prefix name
        JPanel checkListPanel=new JPanel();
        checkListPanel.setLayout(new GridLayout(0,2));
        for(String currentPrefix:prefixList) {
            JCheckBox prefixCheckBox=new JCheckBox(currentPrefix);
            prefixCheckBoxList.add(prefixCheckBox);
            // Checkbox clicks reach actionPerformed, which does not match them to the add or
            // delete button and passes them on to the BasicDialog handler.
            prefixCheckBox.addActionListener(this);
            checkListPanel.add(prefixCheckBox);
            
        }
        
        panel.add(checkListPanel, "North");
        panel.add(Box.createVerticalStrut(8), "North");
        
        
        JLabel addLabel = new JLabel(this.getString("cut_path_prefix_add_additional"));
        panel.add(addLabel,"North");
        listModel = new DefaultListModel<String>();
        
        //Create a list that allows adds and deletes, but only one at a time.
        prefixEditor =  new JList<String>();
        prefixEditor.setModel(listModel);
        prefixEditor.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        prefixEditor.setLayoutOrientation(JList.VERTICAL);
        
 
        JScrollPane listSP = new JScrollPane(prefixEditor);

        ListSelectionListener listSelectionListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent listSelectionEvent) {
                //Ignore extra messages.
                if (listSelectionEvent.getValueIsAdjusting()) return;                
                ListSelectionModel lsm = (ListSelectionModel)listSelectionEvent.getSource();
                boolean hasSelection = !lsm.isSelectionEmpty();
                deleteButton.setEnabled(hasSelection);
            }
        };
        prefixEditor.getSelectionModel().addListSelectionListener(listSelectionListener);
        addButton = new JButton();
        
        addButton.setIcon(ImageUtil.createImageIcon(this.getClass(), "images/add_small.png"));
        addButton.addActionListener(this);
        
        deleteButton = new JButton();
        deleteButton.setEnabled(false);
        deleteButton.setIcon(ImageUtil.createImageIcon(this.getClass(), "images/delete_small.png"));
        deleteButton.addActionListener(this);
        JPanel buttonPanel=new JPanel(new StackedBorderLayout(5,5));
        buttonPanel.add(addButton, "North");
        buttonPanel.add(deleteButton, "North");
        
        
        JPanel listPanel=new JPanel(new StackedBorderLayout(5,5));
        listPanel.add(listSP, "Center");
        listPanel.add(buttonPanel, "East");
        
        panel.add(listPanel, "Center");

        // Example: "CutContour;Foo;Kiss" ticks the CutContour and Kiss boxes and adds "Foo" to the
        // list. Matching is case-sensitive, so "kiss" would go to the list instead of ticking
        // Kiss; a null or empty string leaves everything unticked and the list empty.
        if(currentPrefixes!=null && currentPrefixes.length()>0) {
            
            for(String currentPrefix:currentPrefixes.split(";")) {
                boolean found=false;
                for(JCheckBox prefixCheckBox:prefixCheckBoxList) {
                    if(currentPrefix.compareTo(prefixCheckBox.getText())==0) {
                        prefixCheckBox.setSelected(true);
                        found=true;
                        break;
                    }
                }
                if(!found) {
                    listModel.addElement(currentPrefix);
                    
                }
            }
           
        }
        return panel;
    }
	
    public String getPrefixString() {
        
        // The first flag puts a semicolon only between entries, e.g. Kiss and Pen ticked plus
        // "Foo" listed gives "Kiss;Pen;Foo"; with nothing ticked and an empty list the result is
        // "".
        String prefStr="";
        boolean first=true;
        
        for(JCheckBox prefixCheckBox:prefixCheckBoxList) {
            if(!prefixCheckBox.isSelected()) continue;
            if(first) {
                first=false;
            }
            else
                prefStr+=";";
            
            prefStr+=prefixCheckBox.getText();
        }
        for(int i=0;i<listModel.getSize();i++) {
            String pref=listModel.getElementAt(i);
            if(first) {
                first=false;
            }
            else
                prefStr+=";";
            
            prefStr+=pref;  
        }
        return prefStr;
    }
	
	public boolean okPressed() {
		return okPressed;
	}
	
	public void accept() {
		this.okPressed=true;
		this.dispose();
	}

	public void cancel() {
		this.dispose();
		
	}

	public void help() {
	}
	
	private String getString(String key) {        
        return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
    }

	@Override
	public void actionPerformed(ActionEvent e) {
	    if(e.getSource().equals(addButton)) {
	        
	        // A null result (the input box was cancelled) or an empty string adds nothing.
	        String pref=JOptionPane.showInputDialog(this.getDialog(), this.getString("cut_path_prefix_new_prefix"));
	        if(pref!=null && pref.length()>0) {
	            for(int i=0;i<listModel.getSize();i++) {
	                String prefix=listModel.getElementAt(i);
	                // A name already in the list or equal to a built-in, compared
	                // case-sensitively, is rejected so the joined string never repeats a prefix.
	                if(prefix.compareTo(pref)==0) {
	                    MessageDialog messageDialog = new MessageDialog(addButton, this.getString("cut_path_prefix_used"), null, 2, true);
	                    messageDialog.showDialog(true);
	                    return;
	                }
	            }
	            for(String prefix:prefixList) {
                    if(prefix.compareTo(pref)==0) {
                        MessageDialog messageDialog = new MessageDialog(addButton, this.getString("cut_path_prefix_used"), null, 2, true);
                        messageDialog.showDialog(true);
                        return;
                    }
                }	            
	            // Semicolons are refused because they separate prefixes; such a name would reopen
	            // as several entries.
	            if(pref.contains(";")) {
                    MessageDialog messageDialog = new MessageDialog(addButton, this.getString("cut_path_prefix_invalid"), null, 2, true);
                    messageDialog.showDialog(true);
                    return;
	            }
	            else
	                listModel.addElement(pref);
	        }
	        return;
	 
	    }
	    else if(e.getSource().equals(deleteButton)) {
	        // The index is -1 when nothing is selected, which the check below turns into a no-op.
	        int index = prefixEditor.getSelectedIndex();
	        
	        if (index >=0) {
	            listModel.remove(index);
	        } 
	        return;
	    }
	    // Any other source, including the checkboxes, goes to BasicDialog's own action handling.
	    super.actionPerformed(e);
	    
	}

}
