/*
 * Shows a two-stage dialog for a cut request: first a load-media prompt with Cancel and Continue,
 * then a cutting view that holds a progress component built by the CutService. The current
 * WorkflowStage decides which stage view updateStageUI rebuilds into the centre panel. In the
 * load-media stage, Continue asks the service to process its stored request and moves the dialog
 * to the cutting stage. Cancel either marks the request cancelled and closes the dialog, or, once
 * cutting has started, asks the service to cancel. The dialog reads the service's request field
 * directly, so the service must store its request before building the dialog.
 */
package onyx.cutserver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import onyx.cutserver.CutServiceRequest.Status;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.Customizer;

class CutProgressDialog extends BasicDialog implements ActionListener {
    /**
     * Fixed size applied in the constructor before the view is built.
     */
    private final Dimension DIALOG_SIZE = new Dimension(400, 300);

    private JPanel mainViewPanel;
    private JLabel titleLabel;
    private JPanel stagePanel;
    private JButton continueButton;
    private JButton cancelButton;
    
    /**
     * Starts at LOAD_MEDIA; only doContinueAction changes it, to CUTTING, and nothing moves it
     * back.
     */
    private WorkflowStage currentStage = WorkflowStage.LOAD_MEDIA;
    final CutService service;

    public CutProgressDialog(CutService service) {
        super(true);
        this.service = service;
        
        setSize(DIALOG_SIZE);
        setPosition(WindowPosition.CENTERWINDOW);
        
        // Must come before updateStageUI, because the stage views write into titleLabel,
        // stagePanel and the buttons that initializeUI creates.
        initializeUI();
        updateStageUI();
    }
    
    private void initializeUI() {
    	// Optional theme colour; when the customizer returns null, the button strip keeps its
    	// default background.
    	Color background = Customizer.getInstance().getColor("desktop_color");
    	
        // Main view
        mainViewPanel = new JPanel();
        mainViewPanel.setLayout(new BorderLayout());
        
        // -- heading
        JPanel headingPanel = new JPanel();
        headingPanel.setBorder(
            BorderFactory.createCompoundBorder(
                    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                    BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        headingPanel.setLayout(new BoxLayout(headingPanel, BoxLayout.X_AXIS));

        titleLabel = new JLabel();
        
        // Glue on both sides centres the title horizontally.
        headingPanel.add(Box.createHorizontalGlue());
        headingPanel.add(titleLabel);
        headingPanel.add(Box.createHorizontalGlue());
        
        // -- stage panel
        stagePanel = new JPanel();
        stagePanel.setLayout(new BoxLayout(stagePanel, BoxLayout.Y_AXIS));
        
        // -- continue/cancel buttons
        JPanel btnPanel = new JPanel();
        btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.X_AXIS));
        btnPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        if (background != null) btnPanel.setBackground(background);
        
        continueButton = new JButton(service.getString("continue"));
        continueButton.addActionListener(this);
        continueButton.setOpaque(false);
        
        cancelButton = new JButton(service.getString("cancel"));
        cancelButton.addActionListener(this);
        cancelButton.setOpaque(false);
        
        // Both buttons get one size: the preferred height of Continue and the wider of the two
        // preferred widths, so widths of 80 and 66 give 80 for both. Setting minimum, maximum and
        // preferred size together stops BoxLayout from stretching or squeezing either button.
        Dimension buttonSize = continueButton.getPreferredSize();
        buttonSize.width = Math.max(buttonSize.width, cancelButton.getPreferredSize().width);
        continueButton.setSize(buttonSize);
        continueButton.setMinimumSize(buttonSize);
        continueButton.setMaximumSize(buttonSize);
        continueButton.setPreferredSize(buttonSize);
        
        cancelButton.setSize(buttonSize);
        cancelButton.setMinimumSize(buttonSize);
        cancelButton.setMaximumSize(buttonSize);
        cancelButton.setPreferredSize(buttonSize);
        
        // Glue at both ends centres the pair, with Cancel on the left and a 5-pixel gap before
        // Continue.
        btnPanel.add(Box.createHorizontalGlue());
        btnPanel.add(cancelButton);
        btnPanel.add(Box.createHorizontalStrut(5));
        btnPanel.add(continueButton);
        btnPanel.add(Box.createHorizontalGlue());
        
        // Dialog main view
        mainViewPanel.add(headingPanel, BorderLayout.NORTH);
        mainViewPanel.add(stagePanel, BorderLayout.CENTER);
        mainViewPanel.add(btnPanel, BorderLayout.SOUTH);
        setView(mainViewPanel);
    }
    
    private void updateStageUI() {
    	// The switch has no default, so any other stage leaves the panel as it was.
    	switch (currentStage) {
    	case LOAD_MEDIA:
    	    loadMediaUI();
    	    break;
    	case CUTTING:
    	    cuttingUI();
    	    break;
    	}
    }
    
    private void loadMediaUI() {
        // Clearing first lets each stage change rebuild the view without stacking old components.
        stagePanel.removeAll();
        titleLabel.setText(service.getString("cutter_load_media_title"));
        
        JLabel label = new JLabel(service.getString("cutter_load_media"));
        // Centre alignment on the X axis keeps the message in the middle of the vertical
        // BoxLayout.
        label.setAlignmentX(0.5f);
        
        stagePanel.add(Box.createVerticalGlue());
        stagePanel.add(label);
        stagePanel.add(Box.createVerticalGlue());
        
        // The children are swapped on a panel that may already be on screen, so layout and
        // painting are redone by hand.
        stagePanel.validate();
        stagePanel.repaint();
        cancelButton.setVisible(true);
        continueButton.setVisible(true);
    }
    
    private void cuttingUI() {
        stagePanel.removeAll();
        titleLabel.setText(service.getString("cutservice_cutting"));
        
        // The service registers this proxy with its proxy manager, so later progress updates reach
        // it; the UI property and type arguments are passed as null.
        JComponent progressProxy = service.createProxy(null, null);
        
        stagePanel.add(Box.createVerticalGlue());
        stagePanel.add(progressProxy);
        stagePanel.add(Box.createVerticalGlue());
        
        stagePanel.validate();
        stagePanel.repaint();
        cancelButton.setVisible(true);
        // Continue is hidden while cutting because doContinueAction acts only in the load-media
        // stage; only Cancel stays usable.
        continueButton.setVisible(false);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == cancelButton) {
            // Before cutting starts, the dialog itself marks the request cancelled, tells the
            // service it is done (which clears its request) and disposes itself. During cutting,
            // cancellation goes through the service instead, and the service's workerComplete is
            // where the dialog is closed.
            if (currentStage.equals(WorkflowStage.LOAD_MEDIA)) {
                setVisible(false);
                
                service.request.setStatus(Status.CANCELLED);
                service.serviceCompleted();
                dispose();
            } else if (currentStage.equals(WorkflowStage.CUTTING)) {
                service.cancelService();
            }
        } else if (e.getSource().equals(continueButton)) {
            doContinueAction();
        }
    }

    private void doContinueAction() {
        if (currentStage.equals(WorkflowStage.LOAD_MEDIA)) {
            // Processing is started before the stage switch; the cutting view then builds its
            // progress proxy, which the service refreshes as progress is reported.
            service.processRequest(service.request);
            currentStage = WorkflowStage.CUTTING;
            updateStageUI();
        }
    }
}
