/*
 * Holds job-level cutter settings and builds the Swing panel that edits the job name and output
 * format. createProxy registers a new ConfigurationProxy with the proxy manager. The panel creates
 * its widgets on the first updateProxy call, and every call copies settingName into the name
 * field. Edits go straight back into the enclosing setting: typing in the name field rewrites
 * settingName through a document listener, and choosing in the combo box sets format. No copy of
 * the values is kept in the panel.
 */
package onyx.cutters.comagrav;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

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
import javax.swing.border.CompoundBorder;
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

/**
 * Comagrav job settings contain:
 * <li>Job name
 * <li>Tool depth 
 * <li>Cutting bit size 
 * <li>Output format
 */
public class ComagravCutJobSetting extends AbstractCutJobSetting {
    public double toolDepth;
    public double bitSize;
    /**
     * Set to HPGL by the constructor, replaced whenever the user picks an entry in a panel's combo
     * box, and returned by getOutputFormat.
     */
    public OutputFormat format;
	
	//constructor
    public ComagravCutJobSetting() {
    	initTransients();	
    	settingName="Default";
    	format = OutputFormat.HPGL;
    }

	/**
	 * Stores the name, then asks proxyManager to update its proxies so panels registered through
	 * createProxy can show it.
	 */
	public void setName(String s) {
		settingName = s;
		proxyManager.updateProxies();
	}

	public OutputFormat getOutputFormat() {
		return format;
	}

	/**
	 * Both arguments are ignored: each call builds a fresh panel and returns what
	 * proxyManager.addProxy gives back for it, so several panels may edit the same setting.
	 */
	public JComponent createProxy(UIProperty property, UIType uiType) {
        return proxyManager.addProxy(new ConfigurationProxy());
    }
    
    private class ConfigurationProxy 
    	extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy {
        private static final long serialVersionUID = 6975235548256219998L;
		/**
		 * constructed makes the widget build run once, updating is true only while updateProxy
		 * runs, and firstTime limits select-all to the first focus.
		 */
		private boolean constructed = false;
        private boolean updating = false;        
        private JTextField nameField;
        private boolean firstTime = true;
        private JComboBox<OutputFormat> outputFormat;

        public JComponent getComponent() {
            return this;
        }
        
        /**
         * The property argument is not read; the first call builds the layout and every call
         * refreshes the name text.
         */
        public void updateProxy(Object property) {
            updating = true;

            // Guarded so repeated refreshes reuse the existing widgets instead of adding duplicate
            // children to the panel.
            if (!constructed) {
                setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                setOpaque(false);
                
                nameField = new JTextField();
                nameField.getDocument().addDocumentListener(new LabelListener());
                nameField.addFocusListener(this);
                
                JLabel nameLabel = new JLabel(ComagravCutter.getString("name"));
                JPanel gridPanel;

                JPanel namePanel = new JPanel();
                namePanel.setOpaque(false);
                namePanel.setLayout(new BorderLayout());
                namePanel.add(nameLabel, BorderLayout.WEST);
                namePanel.add(nameField, BorderLayout.CENTER);
             
                gridPanel = new JPanel();
                gridPanel.setBorder(getTitledBorder(ComagravCutter.getString("settings")));
                gridPanel.setLayout(new SpringLayout());
                gridPanel.setOpaque(false);

                JLabel outputFormatLabel = new JLabel(ComagravCutter.getString("output_format"));
                // HPGL is added first, so index 0, the fallback below, means HPGL.
                Vector<OutputFormat> formats = new Vector<OutputFormat>(2);
                formats.add(OutputFormat.HPGL);
                formats.add(OutputFormat.GCODE);
                
                outputFormat = new JComboBox<OutputFormat>(formats);
                // Shows the current format when one is set; a null format falls back to the first
                // entry.
                if ( format != null )
                	outputFormat.setSelectedItem(format);
                else
                	outputFormat.setSelectedIndex(0);
                // Added after the initial selection, so setting that selection does not fire
                // actionPerformed.
                outputFormat.addActionListener(this);
                
                gridPanel.add(outputFormatLabel);
                gridPanel.add(outputFormat);
                LayoutUtil.makeCompactGrid(gridPanel, 1, 2, 5, 5, 3, 3);            

                add(namePanel);
                add(Box.createVerticalStrut(5));
                add(gridPanel);
                
                constructed = true;
            }
      		// Runs on every call, so a name set through setName appears in the field on the next
      		// refresh.
      		nameField.setText(settingName);
            updating = false;
        }
        
        public void stateChanged(ChangeEvent e) {
            if (updating) return;            
        }
        
        public void focusGained(FocusEvent e) {
            // Selects the whole name only the first time the field gains focus, so the default
            // text can be typed over; later focus keeps the caret where the user left it.
            if ((e.getSource() == nameField) && firstTime) {
            	nameField.selectAll();
            	firstTime = false;
            }
        }
        
        public void focusLost(FocusEvent e) {
        }

        /**
         * All three events copy the full field text, so after any insert, delete or attribute
         * change settingName equals the field content.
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
         * Lowered etched line with the title, wrapped around 5 pixels of empty padding on every
         * side.
         */
        private Border getTitledBorder(String title) {
            Border lineBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);            
            TitledBorder titledBorder = new TitledBorder(lineBorder, title);
            return BorderFactory.createCompoundBorder(titledBorder, BorderFactory.createEmptyBorder(5,5,5,5));
        }
        
        public void actionPerformed(ActionEvent e) {
        	if ( e.getSource() == outputFormat ) {
        		// Reads the entry at the selected index and writes it straight into the enclosing
        		// setting.
        		format = outputFormat.getItemAt(outputFormat.getSelectedIndex());
        	}
        }
    }
}
