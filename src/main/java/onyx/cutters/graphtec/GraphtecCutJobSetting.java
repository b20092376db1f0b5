/*
 * Holds the settings chosen before each cut, namely a name, a mark-alignment choice and an
 * after-cut action, and shows them in a Swing panel. createProxy registers a new panel with the
 * inherited proxyManager, and updateProxy builds that panel on its first call and afterwards only
 * refreshes the name field. Edits go straight back into the outer fields: a document listener
 * copies the name text on every change, and the combo listeners store the selected index. So the
 * stored alignment and afterCutAction values are the combo indices themselves.
 */
package onyx.cutters.graphtec;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.impl.AbstractCutJobSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

/*
 * Hold the settings that could be changed before each cut.
 */
public class GraphtecCutJobSetting extends AbstractCutJobSetting {
	
	/**
	 * Index into the alignment combo in the order its items are added: 0 is the four-marks option
	 * and 1 the multi-marks option. Defaults to 1.
	 */
	public int alignment;
	/**
	 * Index into the after-cut combo: 0 is return to origin and 1 is feed to end. Defaults to 1.
	 */
	public int afterCutAction;
	
	public GraphtecCutJobSetting() {
		initTransients();
		settingName = "Default";
		alignment = 1;
		afterCutAction = 1;
	}
	
	/**
	 * Calling updateProxies makes open panels show the new name. Their setText then fires
	 * LabelListener, which writes the same text back into settingName.
	 */
	public void setName(String name) {
		this.settingName  = name;
		proxyManager.updateProxies();
	}

	public int getAlignment() {
		return alignment;
	}
	
	public int getAfterCutAction(){
		return afterCutAction;
	}
	
	@Override
	public JComponent createProxy(UIProperty prop, UIType type) {
		CutterSettingProxy proxy = new CutterSettingProxy();
  		return proxyManager.addProxy(proxy);
	}
	
	private class CutterSettingProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy {
		
		private static final long serialVersionUID = -2564991023360372911L;

		/**
		 * Set once the panel has been built, so later updateProxy calls skip the build and only
		 * reset the name.
		 */
		boolean constructed = false;
		JTextField nameField;
		private JComboBox<String> alignmentCombo;
		private JLabel alignmentLabel;
		private JComboBox<String> afterCutActionCombo;
		private JLabel afterCutActionLabel;
		/**
		 * Only the first focus gain selects the whole name; later focus leaves the caret where the
		 * user puts it.
		 */
		private boolean firstTime = true;

		public CutterSettingProxy() {

		}

		public JComponent getComponent() {
			return this;
		}

		public void updateProxy(Object object) {


			if (!constructed) {
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setAlignmentX(Component.CENTER_ALIGNMENT);

				// The settings name field
				JLabel nameLabel = new JLabel(GraphtecCutter.getString("name"));
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);

				// Name field
				JPanel nameFieldPanel = new JPanel();
				nameFieldPanel.setLayout(new BoxLayout(nameFieldPanel, BoxLayout.X_AXIS));
				nameFieldPanel.add(nameLabel);
				nameFieldPanel.add(Box.createHorizontalStrut(5));
				nameFieldPanel.add(nameField);

				add(nameFieldPanel);
				add(Box.createVerticalStrut(10));

				JPanel mainPanel = new JPanel();
				mainPanel.setLayout(new SpringLayout());

				JPanel setupPanel = new JPanel();
				setupPanel.setLayout(new SpringLayout());
				setupPanel.setBorder(getTitledBorder(""));

				JPanel heightControlPanel = new JPanel();
				heightControlPanel.setLayout(new SpringLayout());
				heightControlPanel.setBorder(getTitledBorder(""));

				// Create marks
				alignmentCombo = new JComboBox<String>();
				alignmentLabel = new JLabel();
				alignmentLabel.setText(GraphtecCutter.getString("number_of_marks_title"));

				alignmentCombo.addItem(GraphtecCutter.getString("use_four_marks_option"));
				alignmentCombo.addItem(GraphtecCutter.getString("use_multi_marks_option"));

				alignmentCombo.setEditable(false);
				// The selection is set before the listener is added, so it does not fire
				// actionPerformed. JComboBox throws IllegalArgumentException if alignment is not 0
				// or 1.
				alignmentCombo.setSelectedIndex(alignment);
				alignmentCombo.addActionListener(this);
				mainPanel.add(alignmentLabel);
				mainPanel.add(alignmentCombo);

				// After Cut Combobox
				afterCutActionCombo = new JComboBox<String>();
				afterCutActionLabel = new JLabel();
				afterCutActionLabel.setText(GraphtecCutter.getString("after_cut_action"));
				afterCutActionCombo.addItem(GraphtecCutter.getString("return_to_origin"));
				afterCutActionCombo.addItem(GraphtecCutter.getString("feed_to_end"));
				afterCutActionCombo.setEditable(false);
				// Same order as for alignment: setting the selection first fires no write-back,
				// and an index other than 0 or 1 makes JComboBox throw.
				afterCutActionCombo.setSelectedIndex(afterCutAction);
				afterCutActionCombo.addActionListener(this);
				mainPanel.add(afterCutActionLabel);
				mainPanel.add(afterCutActionCombo);

				// Lays out the two label-and-combo pairs as 2 rows by 2 columns, with 5-pixel
				// offsets and padding.
				LayoutUtil.makeCompactGrid(mainPanel,2, 2, 5, 5, 5, 5);

				// Default centered style
				mainPanel.setOpaque(false);

				JPanel justifiedPanel = new JPanel();
				justifiedPanel.setOpaque(false);
				justifiedPanel.setLayout(new BoxLayout(justifiedPanel, BoxLayout.X_AXIS));
				justifiedPanel.add(Box.createHorizontalGlue());
				justifiedPanel.add(mainPanel);
				justifiedPanel.add(Box.createHorizontalGlue());

				// The grid and the name field are given the wider of their two preferred widths so
				// they line up. For example, a 220-pixel grid and an 80-pixel field both become
				// 220 pixels wide.
				int maxWidth = Math.max(mainPanel.getPreferredSize().width, nameField.getPreferredSize().width);

				Dimension d = mainPanel.getPreferredSize();
				d.width = maxWidth;
				mainPanel.setSize(d);
				mainPanel.setMaximumSize(d);
				mainPanel.setMinimumSize(d);

				d = nameField.getPreferredSize();
				d.width = maxWidth;
				nameField.setSize(d);
				nameField.setMaximumSize(d);
				nameField.setMinimumSize(d);

				add(justifiedPanel);

				constructed = true;
			}

			// Runs on every update, so a name changed elsewhere, for example through setName,
			// replaces whatever the field showed.
			nameField.setText(settingName);

		}

		private Border getTitledBorder(String string) {
			// Etched titled border with an extra 5-pixel empty margin inside it.
			return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), string),
					BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

		public void focusGained(FocusEvent fe) {
			if (firstTime) {
				nameField.selectAll();
				firstTime = false;
			}

		}

		public void focusLost(FocusEvent fe) {

		}

		public void stateChanged(ChangeEvent e) {

		}
		
		/**
		 * Each kind of document change copies the whole field text, so settingName follows the
		 * field on every keystroke and does not wait for focus loss.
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

		/**
		 * The event source decides which field is written, and the selected index is stored
		 * unchanged as the setting value.
		 */
		public void actionPerformed(ActionEvent e) {
			if(e.getSource() == alignmentCombo) {
				alignment = alignmentCombo.getSelectedIndex();
			}
			if(e.getSource() == afterCutActionCombo) {
				afterCutAction = afterCutActionCombo.getSelectedIndex();
			}
		}
		
	}

}
