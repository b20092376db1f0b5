/*
 * Holds one cutter configuration: a name plus mode, cut-method, rotation and use-default values,
 * and supplies the Swing panel that edits them. createProxy builds a ConfigurationProxy and
 * registers it with the inherited proxyManager. setName asks that manager to refresh its proxies.
 * The panel's media-match button opens a modal ZCCMediaMatchDialog, and this setting object is
 * passed to that dialog.
 */
package onyx.cutters.icut;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.cutter.impl.AbstractCutterSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ErrorLog;

public class ZCCCutterSetting extends AbstractCutterSetting
{

	public int mode; 
	public boolean UseCutterDefault;
	public int defaultCutMethod;
	public boolean rotate180;


	// ============================================================
	// Public Functions
	// ============================================================

	public ZCCCutterSetting()
	{
		super();

		// initTransients runs before the defaults below are assigned; a new setting starts named
		// Default, with mode 1, cut method 1, no rotation and UseCutterDefault off.
		initTransients();
		settingName = "Default";
		defaultCutMethod = 1;
		rotate180 = false;
		mode = 1;
		UseCutterDefault = false;
	}

	public void setName(String value)
	{
		settingName = value;
		// Refreshes the proxies registered through createProxy so that open panels reflect the new
		// name.
		proxyManager.updateProxies();
	}


	/**
	 * Both parameters are ignored: each call builds a new ConfigurationProxy, hands it to
	 * proxyManager and returns whatever addProxy returns.
	 */
	public JComponent createProxy(UIProperty property, UIType propertyType)
	{
		ConfigurationProxy proxy = new ConfigurationProxy();
		return proxyManager.addProxy(proxy);
	}

	private class ConfigurationProxy extends JPanel
	implements ActionListener, FocusListener, ChangeListener, IVisualProxy
	{
		private static final long serialVersionUID = 7443814487380684444L;
		
		private JButton mediaMatchButton;
		
		private JLabel layerInstructions;
		
		private JTextField nameField;
		

		/**
		 * Lets focusGained select the name field's text only the first time the field gains focus.
		 */
		private boolean firstTime = true;
		/**
		 * Set once the widgets are built, so later updateProxy calls do not add a second strut and
		 * button.
		 */
		private boolean constructed = false;
		/**
		 * True while updateProxy runs; stateChanged returns early then, so a refresh of the panel
		 * is not treated as a user edit.
		 */
		private boolean updating = false;

		public ConfigurationProxy()
		{
		}

	
		public JComponent getComponent() {
			return this;
		}

		public void updateProxy(Object target) {
			updating = true;

			if (!constructed) {
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setOpaque(false);
				
				JPanel left = new JPanel();
				left.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
				left.setLayout(new SpringLayout());
				left.setOpaque(false);

				JPanel scaler = new JPanel();
				scaler.setBorder(getTitledBorder(ZCCCutter.getString("scale")));

				scaler.setLayout(new SpringLayout());
				scaler.setOpaque(false);

				mediaMatchButton = new JButton(ZCCCutter.getString("media_match"));
				mediaMatchButton.addActionListener(this);
				mediaMatchButton.setAlignmentX(0.5f);

				layerInstructions = new JLabel(ZCCCutter.getString("layer_override_instructions"));
				layerInstructions.setAlignmentX(0.5f);


				add(Box.createVerticalStrut(10));
				add(mediaMatchButton);

				constructed = true;
			}
			updating = false;
		}

		public void stateChanged(ChangeEvent e)
		{
			if (updating)
				return;

		}

		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource() == mediaMatchButton) {
				ErrorLog.getInstance().logDebug("Creating ZCCMediaMatchDialog");

				ZCCMediaMatchDialog dlg = null;
				ErrorLog.getInstance().logDebug("Entering Try block");
				
				try {
					ErrorLog.getInstance().logDebug("setCursor");
					// The dialog's constructor initialises the repository and may open a folder
					// chooser and read files, so a wait cursor is shown meanwhile; the finally
					// block restores the default cursor even if construction throws.
					this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					ErrorLog.getInstance().logDebug("dlg = new ZCCMediaMatchDialog");
					dlg = new ZCCMediaMatchDialog(this, true, ZCCCutterSetting.this);
				}
				 finally {
					this.setCursor(Cursor.getDefaultCursor());
				}
				dlg.setVisible(true);
			}

		}

		public void focusGained(FocusEvent e)
		{
			if (e.getSource() == nameField) {
				if (firstTime) {
					nameField.selectAll();
					firstTime = false;
				}
			}
		}

		public void focusLost(FocusEvent e)
		{
		}

		private Border getTitledBorder(String labelText)
		{
			return BorderFactory.createCompoundBorder(
					new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), labelText),
					BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

	}
}
