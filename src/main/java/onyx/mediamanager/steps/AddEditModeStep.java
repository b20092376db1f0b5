/*
 * Lists the editable modes of the current media and lets the user add, edit or delete one as a
 * wizard step. getInstance keeps one shared step and builds its UI only on the first call. Media
 * changes arrive through processMediaChange, which refills the list, and each selection change
 * enables or disables the edit and delete buttons through valueChanged. Add and edit record flags
 * that the wizard reads through addClicked and editClicked, call wizard.stepActivated and mark the
 * step completed; reset clears the flags, and nextClickHandled turns Next into one of those two
 * clicks.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.ButtonPanel;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.mediamanager.helptopics.AddEditModeTopic;
import onyx.mediamanager.updates.IMediaUpdateListener;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IMode;

/**
 * This step presents a list of modes, with buttons to add a new mode, delete or edit an existing one
 * 
 */
public class AddEditModeStep extends BasicStep implements ActionListener, ListSelectionListener, IMediaUpdateListener
{
    private JButton addModeButton;

    JButton editModeButton;

    private JButton deleteModeButton;

    JList<IMode> modeList;

    private IMedia media;

    private boolean addClicked = false;

    private boolean editClicked = false;

    /**
     * The one shared step is only read or written inside the synchronized getInstance, which locks
     * the class.
     */
    @GuardedBy("AddEditModeStep.class")
    private static AddEditModeStep instance;

    /**
     * Implements Singleton
     * 
     * @param wizard the wizard this step belongs to
     * @return the single instance
     */
    public static synchronized AddEditModeStep getInstance(IWizard wizard)
    {
        // The first call builds the step and its Swing components once; later calls reuse them, so
        // the list contents and selection survive between visits.
        if (instance == null){
            instance = new AddEditModeStep(wizard);
            instance.initUI();
        } else {
            // A later call keeps the existing UI and only repoints the step at the wizard passed
            // in.
            instance.wizard = wizard;
        }
        return instance;
    }
    
    private AddEditModeStep(IWizard wiz)
    {
        super(wiz,null);
        // Registering in the constructor means the single instance receives every later media
        // change for as long as it exists.
        MediaUpdateManager.addListener(this);
    }
    
    private void initUI(){
        // Both lists are cleared before they are refilled, so a second initUI call would not leave
        // duplicate topics or focus targets.
        topics.clear();
        focusableComponents.clear();
        stepUI = new TransPanel(new StackedBorderLayout(10,5));
        stepUI.setBorder(BorderFactory.createEmptyBorder( 20, 15, 0, 15));
                     
        JPanel modeListPanel = new TransPanel();
        modeListPanel.setLayout(new BoxLayout(modeListPanel, BoxLayout.Y_AXIS));
        
        JLabel prompt = new JLabel(
            StepUtils.getString("modes_for_media"));
        prompt.setAlignmentX(Component.LEFT_ALIGNMENT);
        modeListPanel.add(prompt);
        modeListPanel.add(Box.createVerticalStrut(3));
        
        modeList = new JList<IMode>();
        modeList.addMouseListener(new MouseAdapter() {
            // Clicking in the empty area below the last row clears the selection, which in turn
            // disables edit and delete through valueChanged. Example: three rows 20 pixels tall
            // give a last cell with y 40 and height 20, so its bottom is 60; a press at y 75 maps
            // to the nearest row, 2, and because 60 is less than 75 the selection is cleared,
            // while a press at y 50 returns early.
            public void mousePressed(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1) {      
                    int index = modeList.locationToIndex(e.getPoint());
                    // locationToIndex returns -1 when the list is empty, and there is no cell to
                    // measure.
                    if (index < 0) return;
                    Rectangle r = modeList.getCellBounds(index, index);
                    if ((r.y + r.height) >= e.getY()) return;
                    modeList.clearSelection();
                }
            }

            public void mouseClicked(MouseEvent e) {
                // A double click on a selected mode does the same as pressing the edit button.
                if (e.getClickCount() == 2 && modeList.getSelectedValue() != null) {
                    actionPerformed(new ActionEvent(editModeButton,0,null));
                }
            }
        });     
        modeList.addListSelectionListener(this);
       
        JScrollPane jsp = new JScrollPane(modeList);
        jsp.setAlignmentX(Component.LEFT_ALIGNMENT);
        modeListPanel.add(jsp);
        
        ButtonPanel buttons = new ButtonPanel(this,0,0,5);
        buttons.setLayout(new BoxLayout(buttons,BoxLayout.Y_AXIS));
        addModeButton = createButton(StepUtils.getString("add"));
        editModeButton = createButton(StepUtils.getString("edit"));
        editModeButton.setEnabled(false);
                
        deleteModeButton = createButton(StepUtils.getString("delete"));
        deleteModeButton.setEnabled(false);
        
        buttons.addButton(addModeButton);
        buttons.addButton(editModeButton);    
        buttons.addButton(deleteModeButton);         
        buttons.add(Box.createVerticalGlue());
        buttons.add(Box.createVerticalStrut(prompt.getPreferredSize().height),0);
        
        // The strut at index 0 puts the buttons level with the list
        // below the prompt
        
        Dimension bs = buttons.getPreferredSize();
        // Fixing the preferred, minimum and maximum sizes keeps the east button column from
        // stretching with the dialog.
        buttons.setSize(bs);
        buttons.setMaximumSize(bs);
        buttons.setMinimumSize(bs);
        
        stepUI.add(buttons,BorderLayout.EAST);
        stepUI.add(modeListPanel,BorderLayout.CENTER);
        
        focusableComponents.add(addModeButton);       
        focusableComponents.add(editModeButton);       
        focusableComponents.add(deleteModeButton);       
        topics.add(new AddEditModeTopic());
    }

    /*
     * (non-Javadoc)
     * 
     * @see onyx.mediamanager.wizard.AbstractStep#getHeadline()
     */
    public String getHeadline()
    {
        return StepDefinition.ADD_EDIT_MODE_STEP.getDescription();
    }

    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.IStep#getName()
     */
    public String getName()
    {
        return StepDefinition.ADD_EDIT_MODE_STEP.getName();
    }


    /*
     * (non-Javadoc)
     * 
     * @see onyx.mediamanager.wizard.AbstractStep#getStatusPanelEntries()
     */
    public ArrayList<StatusPanelEntry> getStatusPanelEntries()
    {
        return StatusPanelCreator.createStatusPanels(media);
    }

    private JButton createButton(String name)
    {
        JButton button = new JButton(name);
        button.setOpaque(false);
        return button;
    }

    /**
     * @return <code>true</code> if the add button was clicked.
     */
    public boolean addClicked()
    {
        return addClicked;
    }

    /**
     * @return <code>true</code> if the edit button was clicked.
     */
    public boolean editClicked()
    {
        return editClicked;
    }

    public void reset()
    {
        addClicked = false;
        editClicked = false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        // Add and edit are exclusive, so each branch sets one flag and clears the other before the
        // wizard is notified and reads them.
        if (e.getSource() == addModeButton) {
            addClicked = true;
            editClicked = false;
            wizard.stepActivated(this);
            setState(StepState.COMPLETED);
            return;
        }

        if (e.getSource() == editModeButton) {
            addClicked = false;
            editClicked = true;
            // The selected mode is published to mode listeners before the wizard is told to move
            // on, so they hold it when the next step is shown.
            ModeUpdateManager.setMode(this, modeList.getSelectedValue());
            wizard.stepActivated(this);
            setState(StepState.COMPLETED);
            return;
        }

        // Delete clears both flags and does not mark the step completed, so the user stays on this
        // list.
        if (e.getSource() == deleteModeButton) {
            addClicked = false;
            editClicked = false;
            IMode mode = modeList.getSelectedValue();
            if (mode != null && mode instanceof IMode) {
                mode.remove();
                if (media != null) {
                    // The list is rebuilt from the media after the removal; setListData installs a
                    // new model, which clears the selection and so disables edit and delete.
                    Vector<IMode> modes = new Vector<IMode>(media.getEditableModes(false));
                    modeList.setListData(modes);
                }
            }
            wizard.stepActivated(this);
            return;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    public void valueChanged(ListSelectionEvent e)
    {
        if (e.getSource() == modeList) {
            // getSelectedIndex is -1 when nothing is selected; edit and delete are only enabled
            // while a mode is selected.
            if (modeList.getSelectedIndex() == -1) {
                editModeButton.setEnabled(false);
                deleteModeButton.setEnabled(false);
            } else {
                editModeButton.setEnabled(true);
                deleteModeButton.setEnabled(true);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see onyx.mediamanager.updates.IMediaUpdateListener#processMediaChange(java.lang.Object, onyx.printer.IMedia)
     */
    public void processMediaChange(Object source, IMedia media)
    {
        modeList.removeAll();

        this.media = media;

        if (media != null) {
            // Passing false to getEditableModes matches the call used when the list is rebuilt
            // after a delete.
            Vector<IMode> modes = new Vector<IMode>(media.getEditableModes(false));
            modeList.setListData(modes);
        } else {
            modeList.setListData(new Vector<IMode>());
        }
        // Selecting the first mode enables edit and delete and makes Next edit that mode; an empty
        // media leaves nothing selected, so Next adds a mode.
        if ( modeList.getModel().getSize() > 0 ) {
            modeList.setSelectedIndex( 0 );
        }
    }

    /**
     * Acts as a click on edit when a mode is selected, otherwise as a click on add
     * 
     * @see onyx.mediamanager.wizard.BasicStep#nextClickHandled()
     */
    @Override
    public boolean nextClickHandled()
    {
        // With a mode selected Next acts as edit, otherwise as add; returning true tells the
        // wizard that the click has been handled here.
        if (modeList.getSelectedIndex() != -1)
            actionPerformed(new ActionEvent(editModeButton,0,null));
        else 
            actionPerformed(new ActionEvent(addModeButton,0,null));   
        return true;
    }
}
