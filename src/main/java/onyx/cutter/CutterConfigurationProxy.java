/*
 * Swing panel that builds a cutter's configuration page by stacking titled sections around
 * sub-panels the cutter itself supplies through createProxy. The page is built lazily on the first
 * updateProxy call and then left as is, so later calls and the uiData argument have no effect.
 * Description, port, auto forward and device sections are always added. The roll server section is
 * added only when the cutter supports it, and each of the three settings sections only when the
 * cutter returns a component for it.
 */
package onyx.cutter;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIType;

/**
 * The proxy that is exposed for viewing/editing the configuration of
 * this cutter.
 */
public class CutterConfigurationProxy extends JPanel implements IVisualProxy
{
	private static final long serialVersionUID = -2505360366910889230L;
	
	/**
	 * Guards against building the panel twice; it is never reset, so the layout stays as first
	 * built even if the cutter would now return different proxies.
	 */
	boolean constructed = false;
	
	/**
	 * The cutter associated with this proxy
	 */
	private final ICutter cutter;
	
	/**
	 * Creates a new Cutter Proxy
	 * @param cutter the cutter this proxy is for
	 */	
	public CutterConfigurationProxy(ICutter cutter)
	{
		this.cutter = cutter;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public JComponent getComponent()
	{
		return this;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void updateProxy(Object uiData)
	{
		// The cutter is queried only inside this block, so its description, support flag and
		// proxies are read once.
		if (!constructed)
		{
			setLayout(new StackedBorderLayout(0, 10));
				
			JLabel tempDescription = new JLabel();
			Font font = tempDescription.getFont();
			// Adds bold to the default label font while keeping its other style bits, so an italic
			// font becomes bold italic.
			Font boldFont = new Font(font.getName(), font.getStyle() | Font.BOLD, font.getSize());
				
			JPanel cutDescriptionPanel = new JPanel();
			cutDescriptionPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""), BorderFactory.createEmptyBorder()));
			cutDescriptionPanel.setLayout(new StackedBorderLayout());
	
			JLabel description = new JLabel(this.cutter.getDescription());
			description.setFont(boldFont);
			cutDescriptionPanel.add(description, "CenterNonStretched");
				
			JPanel portPanel = new JPanel();
			String portSettingsTitle = CutProvider.getString("port_settings_title");
			portPanel.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(portSettingsTitle), BorderFactory.createEmptyBorder()));
			portPanel.setLayout(new StackedBorderLayout());
			portPanel.add(this.cutter.createProxy(ICutter.PORT_SETUP_UI, UIType.UI_NORMAL));
			
			JPanel autoForwardPanel = new JPanel();
			String autoForwardTitle = CutProvider.getString("auto_forward_title");
			autoForwardPanel.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(autoForwardTitle), BorderFactory.createEmptyBorder()));
			autoForwardPanel.setLayout(new StackedBorderLayout());
			autoForwardPanel.add(this.cutter.createProxy(ICutter.AUTO_FORWARD_UI, UIType.UI_NORMAL));
			
			JPanel deviceUIPanel = new JPanel();
			String deviceTitle = CutProvider.getString("device_ui_title");
			deviceUIPanel.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(deviceTitle), BorderFactory.createEmptyBorder()));
			deviceUIPanel.setLayout(new StackedBorderLayout());
			deviceUIPanel.add(this.cutter.createProxy(ICutter.DEVICE_UI, UIType.UI_NORMAL));
			
			// Built before the support check, so createProxy for ROLL_SERVER_UI is called even
			// when this panel is never added.
			JPanel rollServerPanel = new JPanel();
			String rollServerTitle = CutProvider.getString("roll_server_title");
			rollServerPanel.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(rollServerTitle), BorderFactory.createEmptyBorder()));
			rollServerPanel.setLayout(new StackedBorderLayout());
			rollServerPanel.add(this.cutter.createProxy(ICutter.ROLL_SERVER_UI, UIType.UI_NORMAL));
	
			// Each section is added with a StackedBorderLayout constraint string; the device
			// settings section below uses NorthLeft while all others use North.
			add(cutDescriptionPanel, "North");
			add(portPanel, "North");
			add(autoForwardPanel, "North");
			add(deviceUIPanel, "North");
			
			if (this.cutter.supportsRollServer()) {
				add(rollServerPanel, "North");
			}
	
			// All three settings proxies are requested up front; a null result means the cutter
			// offers no such UI, and its titled section is skipped.
			JComponent cutterSettingsPanel = this.cutter.createProxy(ICutter.CUTTER_SETTINGS_UI, UIType.UI_NORMAL);
			JComponent cutJobSettingPanel = this.cutter.createProxy(ICutter.CUT_JOB_SETTINGS_UI, UIType.UI_NORMAL);
			JComponent cutLayerSettingPanel = this.cutter.createProxy(ICutter.CUT_LAYER_SETTINGS_UI, UIType.UI_NORMAL);
				
			if (cutterSettingsPanel != null)
			{
				JPanel cutDeviceSettings = new JPanel();
				String deviceSettingsTitle = CutProvider.getString("device_settings_title");
				cutDeviceSettings.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(deviceSettingsTitle), BorderFactory.createEmptyBorder()));
				// This wrapper keeps JPanel's default layout, unlike the sections above that use
				// StackedBorderLayout.
				cutDeviceSettings.add(cutterSettingsPanel);
				add(cutDeviceSettings, "NorthLeft");
			}
				
			if (cutJobSettingPanel != null)
			{
				JPanel cutJobSettings = new JPanel();
				String jobSettingsTitle = CutProvider.getString("job_settings_title");
				cutJobSettings.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(jobSettingsTitle), BorderFactory.createEmptyBorder()));
				cutJobSettings.add(cutJobSettingPanel);
				add(cutJobSettings, "North");
			}
					
			if (cutLayerSettingPanel != null)
			{
				JPanel cutLayerSettings = new JPanel();						
				String layerSettingsTitle = CutProvider.getString("layer_settings_title");
				cutLayerSettings.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(layerSettingsTitle), BorderFactory.createEmptyBorder()));
				cutLayerSettings.add(cutLayerSettingPanel);
				add(cutLayerSettings, "North");
			}
				
			// Set last, after every section has been added to this panel.
			constructed = true;
		}
	}
}
