/*
 * Holds the device-wide Trotec settings, a name and two flags, rotate180 and flipXY, and builds a
 * Swing panel with a checkbox for each flag. TrotecCutterDriver.open reads rotate180 from this
 * object to choose its rotation. Ticking a box writes straight into the matching field. The panel
 * is built once, on its first updateProxy call, and takes the checkbox states from the fields only
 * at that moment.
 */
package onyx.cutters.dxf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.cutter.impl.AbstractCutterSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class TrotecCutterSetting extends AbstractCutterSetting 
{
	/**
	 * Read by TrotecCutterDriver.open to choose between a 270 and a 90 degree turn.
	 */
	public boolean rotate180; 
	/**
	 * Starts true, unlike rotate180.
	 */
	public boolean flipXY;
	
	/**
	 * New settings are named Default, with rotate180 off and flipXY on.
	 */
	public TrotecCutterSetting()
	{
		super();
		
		initTransients();
		
		settingName = "Default";
		rotate180 = false;
		flipXY = true;
	}
	
	/**
	 * If the active delegate queues the call, it returns true and this method ends at once; the
	 * queued message runs this method again, and only the call that is not queued refreshes the
	 * proxies. The limits are only forwarded to that repeat call.
	 */
	public void setForceConstraints(int min, int max, int step)
	{
       if (activeDelegate.queueActiveMethod(new IActiveMessage()
       {
          public void performAction()
          {
             setForceConstraints(min, max, step);
          }
       }))
          return;
       
		proxyManager.updateProxies();
	}

	/**
	 * Stores the name and refreshes every panel; the panel has no name field, so the refresh
	 * changes nothing it shows.
	 */
	public void setName(String settingName) 
	{
		this.settingName = settingName;
      proxyManager.updateProxies();
	}

	/**
	 * Builds and registers a new panel on each call, whatever property and type are asked for.
	 */
	public JComponent createProxy(UIProperty property, UIType type) 
	{
		return proxyManager.addProxy(new ConfigurationProxy());
	}
	
	private class ConfigurationProxy extends JPanel implements ActionListener,
	      FocusListener, ChangeListener, IVisualProxy 
	{
		private static final long serialVersionUID = -808337799599018327L;
		
		/**
		 * constructed stops the widgets from being built twice; updating is raised while
		 * updateProxy runs.
		 */
		private boolean           constructed      = false;
		private boolean           updating         = false;
		private JLabel  rotate180Label;
		private JCheckBox rotate180Check;
		private JLabel  flipXYLabel;
		private JCheckBox flipXYCheck;
		
		public JComponent getComponent() 
		{
			return this;
		}

		/**
		 * After the first call this only raises and lowers updating, so later changes to the
		 * fields do not show on an existing panel.
		 */
		public void updateProxy(Object object) 
		{
			updating = true;
			
			if (!constructed)
			{
			    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			    setOpaque(false);
		
                JPanel panel = new JPanel();
                panel.setLayout(new SpringLayout());
                panel.setOpaque(false);
			    
			    rotate180Label = new JLabel();
			    // Both labels come from the cutters/dxf resources through TrotecCutter.getString.
			    rotate180Label.setText(TrotecCutter.getString("rotate_180"));
			    rotate180Check = new JCheckBox();
			    
			    rotate180Check.addActionListener(this);
			    
			    panel.add(rotate180Check);
			    panel.add(rotate180Label);
			    
			    rotate180Check.setSelected(rotate180);
			    
			    flipXYLabel = new JLabel();
			    flipXYLabel.setText(TrotecCutter.getString("flipXY"));
			    flipXYCheck = new JCheckBox();
			    
			    flipXYCheck.addActionListener(this);
			    
			    panel.add(flipXYCheck);
			    panel.add(flipXYLabel);
			    
			    flipXYCheck.setSelected(flipXY);
			    
			    // Lays out the two checkbox and label pairs as a 2 by 2 grid.
			    LayoutUtil.makeCompactGrid(panel, 2, 2, 5, 5, 3, 3);
			    
                add(Box.createVerticalStrut(5));
                add(panel);
                add(Box.createVerticalStrut(5));               
                constructed = true;          
			}
			updating = false;
		}

        public void stateChanged(ChangeEvent e)
        {
            if (updating)
    			return;
        }

        /**
         * Copies the clicked checkbox's state into the matching field at once, with no separate
         * apply step in this class.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource() == rotate180Check && rotate180Check != null)
               rotate180 = rotate180Check.isSelected();
            
            if (e.getSource() == flipXYCheck && flipXYCheck != null)
                flipXY = flipXYCheck.isSelected();
        }

        public void focusGained(FocusEvent e)
        {
        }

        public void focusLost(FocusEvent e)
        {
        }
	}
}
