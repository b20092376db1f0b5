/*
 * Wraps a given details panel in a resizable dialog whose accept button is relabelled as close and
 * which is disposed when closed.
 */
package onyx.mediamanager.detailsui;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;

@SuppressWarnings("serial")
public class MediaLibraryDetailsDialog extends BasicDialog {

	public MediaLibraryDetailsDialog(JComponent parent, JComponent detailsPanel, String title) {
		super(parent, false);
        // set the title
        setTitle(title);
        setAcceptVisible(true);
        setAcceptText(DetailsUtils.getString("close"));
        setCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(true);
                
        // Sets a floor of 400 by 100 pixels however the dialog is resized.
        setMinimumSize(new Dimension(400, 100));
        
		JPanel lowIPContainer = new JPanel();
		// Leaves 20 pixels of empty space below the details panel inside the dialog's view.
		lowIPContainer.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));
		lowIPContainer.setLayout(new StackedBorderLayout());
		
		lowIPContainer.add(detailsPanel);
		
        setView(lowIPContainer);
	}
	
}
