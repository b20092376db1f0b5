package onyx.core.cutpath.edgedetection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import onyx.framework.ui.IVisualProxy;

/**
 * This is an implementation of the simple interface for the EdgeDetector
 */
class RobertsEdgeDetector$SimpleConfiguration implements ActionListener, IVisualProxy {
	
	private JRadioButton simpleButton;
	private JRadioButton complexButton;
	
	private JPanel panel;
	final RobertsEdgeDetector detector;
	
	public RobertsEdgeDetector$SimpleConfiguration(RobertsEdgeDetector detector) {
		this.detector=detector;
		this.createPanel();
		
	}
	
	public void createPanel() {

		this.panel = new JPanel();
		this.panel.setOpaque(false);
		this.panel.setLayout(new BoxLayout(this.panel, BoxLayout.Y_AXIS));

		this.simpleButton = new JRadioButton(detector.getString("simple_objects"));
		this.simpleButton.setOpaque(false);
		this.simpleButton.setToolTipText(detector.getString("simple_objects_tip"));
		this.simpleButton.addActionListener(this);
		// Simple objects is selected at the start; the button group allows only one selection at a
		// time.
		this.simpleButton.setSelected(true);

		this.complexButton = new JRadioButton(detector.getString("complex_objects"));
		this.complexButton.setOpaque(false);
		this.complexButton.setToolTipText(detector.getString("complex_objects_tip"));
		this.complexButton.addActionListener(this);

		ButtonGroup bg = new ButtonGroup();
		bg.add(this.simpleButton);
		bg.add(this.complexButton);

		this.panel.add(this.simpleButton);
		this.panel.add(this.complexButton);
		
	}
	
	/**
	 * @see onyx.framework.ui.IVisualProxy#getComponent()
	 */
	public JComponent getComponent() {
		return this.panel;
	}

	/**
	 * @see onyx.framework.ui.IVisualProxy#updateProxy(java.lang.Object)
	 */
	public void updateProxy(Object data) {
		// TODO: Implement Updation code here
	}
	
	/**
	 * Selecting an object type currently leaves the parameters unchanged
	 */
	public void actionPerformed(ActionEvent actionEvent) {
	}
	
}
