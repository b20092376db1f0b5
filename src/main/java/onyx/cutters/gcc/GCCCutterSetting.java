package onyx.cutters.gcc;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.ICutterSetting;
import onyx.cutter.impl.AbstractCutterSetting;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

/**
 * The persistent data for the GCC configuration.  Essentially a container
 * for a list of HPGL setting objects, which can also have a name and other
 * properties.
 */
public class GCCCutterSetting extends AbstractCutterSetting {
	
    /**
     * Sent in order by the driver after HPGL initialization.
     */
    public LinkedList<HPGLSetting> settings;
	
    public int adjustment;

	
	public GCCCutterSetting() {
		// Runs before settings is assigned, so the null check in initTransients skips the
		// per-setting pass here.
		initTransients();
		settings = new LinkedList<HPGLSetting>();
		settingName = "Default";
	}
	
	/**
	 * Copies the given settings into a fresh list; later changes to the argument list do not
	 * affect this object.
	 */
	public GCCCutterSetting(LinkedList<HPGLSetting> s) {
		this();
		settings.addAll(s);
	}
	
	/**
	 * Also reinitializes each contained HPGL setting, once the list exists.
	 */
	public void initTransients() {
		super.initTransients();
		if (settings != null)
			for (HPGLSetting setting : settings)
				setting.initTransients();
	}
	
	public Collection<HPGLSetting> getSettings() {
		return settings;
	}
	
	public JComponent createProxy(UIProperty property, UIType type) {
		// Compared by identity; any other property gets an empty panel.
		if (property == ICutterSetting.CONFIGURATION_UI)
			return (proxyManager.addProxy(new ConfigurationProxy()));
		return new JPanel();
	}

	
	/**
	 * Does nothing; the arguments are ignored.
	 */
	@Deprecated
	public void setAdjustmentConstraints(int lowerBound, int upperBound, int step) {
	}
	
	// ----------------------- PROXY IMPLEMENTATION ----------------------------
	private class ConfigurationProxy extends JPanel implements FocusListener,
	ChangeListener, IVisualProxy {
		
		private static final long serialVersionUID = -6041081220869482235L;

		boolean constructed = false;
		JTextField nameField;
		boolean firstTime = true;
		
		/**
		 * Construct a panel that lets the user control all settings that are
		 * marked as user-configurable.
		 */
		public ConfigurationProxy () {
			// Builds the UI once, then loads the current name; the argument is ignored.
			updateProxy(new Object());
		}
		
		/* (non-Javadoc)
		 * @see onyx.framework.ui.IVisualProxy#getComponent()
		 */
		public JComponent getComponent() {
			return this;
		}

		// Flag to prevent self-updating
		private boolean updating = false;

		/**
		 * Called by the contained controls
		 */
		public void stateChanged(ChangeEvent c) {
			// Returns in every case, so control changes do nothing here.
			if (updating) 
				return;			
		}

		/**
		 * We ignore the model, because our logic knows settings intimately.
		 * We basically construct the UI, and then update the setting controls with
		 * respect to the current config.
		 */
		public void updateProxy(Object ignore) {
			// Controls are built only on the first call; later calls just refresh the name field.
			if (!constructed) {
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setAlignmentX(CENTER_ALIGNMENT);
				JLabel labelName = new JLabel(GCCCutter.getString("name"));
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				JPanel sboxName;
				(sboxName = new JPanel()).setLayout(new BoxLayout(sboxName, BoxLayout.X_AXIS));
				sboxName.add(labelName);
				sboxName.add(Box.createHorizontalStrut(5));
				sboxName.add(nameField);
				add(sboxName);
				add(Box.createVerticalStrut(10));
				JPanel settingPanel = new JPanel();
				settingPanel.setLayout(new SpringLayout());
				
				/*
				 * The layout of the panel is a simple 2-column grid with labels on the left and settings
				 * on the right. The SpringLayout gives us a column alignment, whereas just letting the
				 * panels adjust themselves gives no alignment. After the components are added, a utility
				 * sets the "spring" constraints to make the grid look nice.
				 */
				int numsettings = 0;
				for (HPGLSetting setting : settings) {
					// Only user-configurable settings get a row, and numsettings must equal the
					// number of label/control pairs for makeCompactGrid.
					if (setting.isUserConfigurable()) {
						JLabel label = new JLabel();
						label.setText(setting.getName());
						JComponent comp =
						setting.createProxy(HPGLSetting.CONFIGURATION_UI, null);
						if (comp instanceof JComponent) {
							comp.setOpaque(false);
							Dimension d = comp.getMinimumSize();
							// Widens the control's minimum to ten times its natural width so the
							// grid keeps it readable.
							d.width *= 10;
							comp.setMinimumSize(d);
						}
						settingPanel.add(label);
						settingPanel.add(comp);
						numsettings++;
					}
				}
				
				LayoutUtil.makeCompactGrid(settingPanel,
						numsettings, 2, //rows, cols 
						5, 5,        //initX, initY
						3, 3);       //xPad, yPad
				
				settingPanel.setOpaque(false);
				JPanel alignPanel = new JPanel();
				alignPanel.setOpaque(false);
				alignPanel.setLayout(new BoxLayout(alignPanel, BoxLayout.X_AXIS));

				alignPanel.add(Box.createHorizontalGlue());
				alignPanel.add(settingPanel);			
				alignPanel.add(Box.createHorizontalGlue());
				// set the sizes to match the width for both panels
				int max = 0;
				// Both panels get the same fixed width so the name field lines up with the
				// settings grid.
				max = Math.max(settingPanel.getPreferredSize().width, nameField.getPreferredSize().width);
				Dimension d = settingPanel.getPreferredSize();
				d.width = max;
				settingPanel.setSize(d);
				settingPanel.setMaximumSize(d);
				settingPanel.setMinimumSize(d);
				d = nameField.getPreferredSize();
				d.width = max;
				nameField.setSize(d);
				nameField.setMaximumSize(d);
				nameField.setMinimumSize(d);
				add(alignPanel);
				constructed = true;
			}
			// Writing the text fires LabelListener, which writes the same name back into
			// settingName.
			nameField.setText(settingName);
		}
		
		public void focusGained(FocusEvent e) {
			// Selects the name only on the first focus, so the default can be typed over.
			if (firstTime) {
				nameField.selectAll();
				firstTime = false;
			}
		}
			
		public void focusLost(FocusEvent e) {}
		
		/*
		 * Inner class -- Listener to handle changes to the label.
		 */
		private class LabelListener implements DocumentListener {
			public void insertUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}
			public void removeUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}
			public void changedUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}
		}
	}
}
