/*
 * Manages the spot color list of a BasicSettingsStep in a dialog. It builds a fresh JList over the
 * step's shared listModel, stores it in step.spotList, and places insert, edit, delete, move up
 * and move down buttons beside it. Selection and mouse listeners enable the buttons according to
 * the selected spot and its position in the model. actionPerformed applies each button to both
 * listModel and the step's ColorInfo, copying the model order back into ColorInfo after edits and
 * moves. Accepting disposes the dialog and asks step.spotColorsStep to recount spots, while
 * cancelling only disposes it.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.framework.color.spotcolor.SpotDefinition;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.ErrorLog;
import onyx.printer.ColorInfo;

class BasicSettingsStep$SpotListDialog extends BasicDialog implements ActionListener, BasicDialog.DialogListener {
    private JButton insertSpotBtn;
    JButton editSpotBtn;
    JButton removeSpotBtn;
    JButton moveUpBtn;
    JButton moveDownBtn;

    final BasicSettingsStep step;

    BasicSettingsStep$SpotListDialog(BasicSettingsStep step) {
        super(true);

        this.step = step;

        setAcceptVisible(true);
        setCloseOperation(DISPOSE_ON_CLOSE);
        setDefaultButton(0);
        setDisposeOnAction(false);
        setIconsOnButtons(false);
        setTitle(BasicSettingsStep.getString("spot_color_setup"));

        TransPanel contentPanel = new TransPanel();
        contentPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));

        // The step keeps its list field across dialogs, so mouse listeners on a list from an
        // earlier dialog are removed before the field is overwritten with a new list over the same
        // listModel.
        if (step.spotList != null) {
            final MouseListener[] oldListener = step.spotList.getMouseListeners();
            if (oldListener != null) {
                for (MouseListener mouseListener : oldListener) {
                    step.spotList.removeMouseListener(mouseListener);
                }
            }
	}

        step.spotList = new JList<>(step.listModel);
        step.spotList.addMouseListener(new MouseAdapter() {
            @Override
            @SuppressWarnings("unchecked")
            public void mouseReleased(MouseEvent me) {
                // Releases outside the list's bounds are ignored. With a spot selected, delete is
                // enabled and edit is enabled only when isBWSpot is false; the move buttons are
                // left to the selection listener.
                Rectangle cellBounds = step.spotList.getBounds();
                if (cellBounds == null || cellBounds.contains(me.getPoint()) == false)
                    return;

                SpotDefinition spotDef = (SpotDefinition) step.spotList.getSelectedValue();
                if (spotDef == null)
                    return;
                removeSpotBtn.setEnabled(true);
                editSpotBtn.setEnabled(!spotDef.isBWSpot());
            }
        });

        step.spotList.setCellRenderer(new BasicSettingsStep$SpotListRenderer(step));
        step.spotList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The list is pinned to 300 by 300 pixels in every size setting, so the scroll pane rather
        // than the list absorbs layout changes.
        Dimension dim = new Dimension(300, 300);
        step.spotList.setPreferredSize(dim);
        step.spotList.setMinimumSize(dim);
        step.spotList.setMaximumSize(dim);
        step.spotList.setSize(dim);

        step.spotList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent lse) {
                // Enable/Disable the buttons depending on whether or not a spot is selected
                final SpotDefinition spotDef = step.spotList.getSelectedValue();
                if (spotDef == null) {
                    editSpotBtn.setEnabled(false);
                    removeSpotBtn.setEnabled(false);
                    moveUpBtn.setEnabled(false);
                    moveDownBtn.setEnabled(false);
                } else {
                    editSpotBtn.setEnabled(!spotDef.isBWSpot());
                    removeSpotBtn.setEnabled(true);
                    moveUpBtn.setEnabled(true);
                    moveDownBtn.setEnabled(true);
                    // Position rules, traced with three spots: index 0 disables move up, index 2
                    // disables move down, and index 1 leaves both enabled. A single spot disables
                    // both.
                    if (step.listModel.indexOf(spotDef) <= 0) {
            		moveUpBtn.setEnabled(false);
                    }
                    if (step.listModel.indexOf(spotDef) >= step.listModel.size() - 1) {
            		moveDownBtn.setEnabled(false);
                    }
                }
            }
        });

        JScrollPane scrollPane = new JScrollPane(step.spotList);
        contentPanel.add(scrollPane);

        TransPanel btnPanel = new TransPanel();
        btnPanel.setLayout(new StackedBorderLayout(5, 5));
        btnPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        // createButton starts every button disabled; insert is the only one re-enabled here
        // because it needs no selection.
        insertSpotBtn = createButton("insert");
        insertSpotBtn.setEnabled(true);
        editSpotBtn = createButton("edit");
        removeSpotBtn = createButton("delete");
        moveUpBtn = createButton("move_up");
        moveDownBtn = createButton("move_down");
        btnPanel.add(insertSpotBtn, BorderLayout.NORTH);
        btnPanel.add(editSpotBtn, BorderLayout.NORTH);
        btnPanel.add(removeSpotBtn, BorderLayout.NORTH);

        // The strut visually separates the reordering buttons from insert, edit and delete.
        btnPanel.add(Box.createVerticalStrut(5));

        btnPanel.add(moveUpBtn, BorderLayout.NORTH);
        btnPanel.add(moveDownBtn, BorderLayout.NORTH);

        contentPanel.add(btnPanel);

        contentPanel.add(Box.createHorizontalGlue());

        setView(contentPanel);

        setListener(this);
    }

    /**
     * The dialog is disposed explicitly here and in cancel, and only accept refreshes the spot
     * count in spotColorsStep.
     */
    public void accept() {
        dispose();
        step.spotColorsStep.updateSpotCount();
    }

    public void cancel() {
        dispose();
    }

    public void help() {
    }

    /**
     * The label comes from BasicSettingsStep.getString with the given key, and this dialog
     * receives the clicks, so actionPerformed must recognise each button by identity.
     */
    private JButton createButton(String string) {
        final JButton button = new JButton(BasicSettingsStep.getString(string));
        button.addActionListener(this);
        button.setEnabled(false);
        return button;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource().equals(insertSpotBtn)) {
            // Insertion reads ColorInfo through step.getColorInfo(), while the other buttons read
            // step.media.getColorInfo(); a null result makes insert do nothing.
            final ColorInfo colorInfo = step.getColorInfo();

            if (colorInfo == null)
                return;

            // The cap is checked against getNumColors(): with 12 colors the request is only logged
            // and nothing is added, with 11 one more spot is created.
            if (colorInfo.getNumColors() >= 12) {
                ErrorLog.getInstance().logInfo("Only 12 process colors can be created. No more spots can be added");
                return;
            }

            // The new spot is registered with ColorInfo, appended to the model so it shows in the
            // list, counted in insertedSpots, and the setup is then revalidated.
            final SpotDefinition spot = step.newSpot(colorInfo, null, null, null, null);

            colorInfo.addSpotDefinition(spot, true);

            step.listModel.addElement(spot);
            step.insertedSpots++;
            step.validateColorSetup(colorInfo);

        } else if (ae.getSource().equals(removeSpotBtn)) {
            final SpotDefinition spotToRemove = step.spotList.getSelectedValue();
            final int index = step.spotList.getSelectedIndex();

            if (spotToRemove != null) {
                // insertedSpots is decremented before the removal, and the flag passed to
                // removeSpotDefinition is true only while the counter is still zero or above after
                // that decrement.
                step.insertedSpots--;

                final ColorInfo colorInfo = step.media.getColorInfo();

                if (colorInfo != null) {
                    colorInfo.removeSpotDefinition(spotToRemove, step.insertedSpots >= 0);
                    step.validateColorSetup(colorInfo);
                }

                step.listModel.removeElement(spotToRemove);
                // The selection moves to a neighbour. With three spots, removing index 2 leaves
                // size 2, so index 1 is selected; removing index 0 selects the new index 0, the
                // spot that moved up.
                if (index >= step.listModel.getSize()) {
                    step.spotList.setSelectedIndex(index - 1);
                } else {
                    step.spotList.setSelectedIndex(index);
                }
            }
        } else if (ae.getSource().equals(editSpotBtn)) {
            // After editSpot, ColorInfo's spot definitions are replaced by a copy of the model in
            // its current order.
            step.editSpot();
            final ColorInfo colorInfo = step.media.getColorInfo();

            if (colorInfo != null) {
        	final ArrayList<SpotDefinition> spotList = new ArrayList<>();
        	for (int i = 0; i < step.listModel.getSize(); i++) {
        	    spotList.add(step.listModel.get(i));
        	}
        	colorInfo.setSpotDefinitions(spotList);
            }
        } else if (ae.getSource().equals(moveUpBtn)) {
	    final SpotDefinition spotToMove = step.spotList.getSelectedValue();
	    if (spotToMove != null) {
		// Move up, traced: a spot at index 3 is removed and reinserted at 2, the selection follows
		// it to 2, and ColorInfo then receives the reordered copy of the model. Index 0 is left
		// unchanged.
		final int index = step.listModel.indexOf(spotToMove);
		if (index > 0) {
		    step.listModel.removeElement(spotToMove); 
		    step.listModel.add(index - 1, spotToMove); 
		    step.spotList.setSelectedIndex(index - 1);
                    final ColorInfo colorInfo = step.media.getColorInfo();

                    if (colorInfo != null) {
        		final ArrayList<SpotDefinition> spotList = new ArrayList<>();
        		for (int i = 0; i < step.listModel.getSize(); i++) {
        	    	    spotList.add(step.listModel.get(i));
        		}
        		colorInfo.setSpotDefinitions(spotList);
		    }
		}
            } 
        } else if (ae.getSource().equals(moveDownBtn)) {
	    final SpotDefinition spotToMove = step.spotList.getSelectedValue();
	    if (spotToMove != null) {
		final int index = step.listModel.indexOf(spotToMove);
		// The last spot cannot move down; for others the spot is reinserted one place later and
		// ColorInfo is refreshed in the same way as for move up.
		if (index < step.listModel.size() - 1) {
		    step.listModel.removeElement(spotToMove); 
		    step.listModel.add(index + 1, spotToMove); 
		    step.spotList.setSelectedIndex(index + 1);
                    final ColorInfo colorInfo = step.media.getColorInfo();

                    if (colorInfo != null) {
        		final ArrayList<SpotDefinition> spotList = new ArrayList<>();
        		for (int i = 0; i < step.listModel.getSize(); i++) {
        	    	    spotList.add(step.listModel.get(i));
        		}
        		colorInfo.setSpotDefinitions(spotList);
		    }
		}
            } 
        } else {
            // Any other source is handed to BasicDialog's own action handling.
            super.actionPerformed(ae);
        }
    }
}
