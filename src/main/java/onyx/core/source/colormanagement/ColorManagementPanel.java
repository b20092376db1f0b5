/*
 * Swing panel for choosing a colour management profile from fixed presets or an editable custom
 * entry, plus a tri-state box for named colour mapping. Picking the custom entry or pressing
 * configure opens EditProfileDialog, seeded from the current profile. A saved result is stored and
 * reported to the listener as a new CCXData. doNotify stops programmatic selection changes from
 * being reported back, and doCustomDialog stops them from opening the dialog.
 */
package onyx.core.source.colormanagement;

import static onyx.framework.security.Definitions.Application.APPLICATION_PROFILER;
import static onyx.framework.security.Definitions.LayoutFeature.LAYOUTFEATURE_SPOT_COLOR_MATCHING;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import onyx.framework.controls.checkboxes.TristateCheckBox;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.security.OnyxSecurityManager.Application;
import onyx.framework.ui.ToolPanelUI;

@LanguageResourceKey("core/sourcetool/colormanagment")
public class ColorManagementPanel extends JPanel implements ActionListener
{
	/**
	 * Told when the user picks another colour profile or turns the spot colour table on or off.
	 */
	public interface IColorManagementListener
	{
		public void selectedProfileChanged(CCXData profile);

		public void useColorTableChanged();
	}

	private static final long serialVersionUID = 9114967847877980258L;
	
	/**
	 * Never null after construction; a missing listener is replaced by one that does nothing.
	 */
	IColorManagementListener changedListener;
	/**
	 * While false, actionPerformed reports nothing to the listener; setters clear it around their
	 * own combo and checkbox changes.
	 */
	boolean doNotify;
	
	private JComboBox<CCXData> profilesCombo;
	private JButton configureButton;
	/**
	 * Combo entry standing for a user-edited profile; the edited profile itself is kept in
	 * currentCCX.
	 */
	private CCXData defaultCustom;
	/**
	 * While false, selecting the custom entry opens no dialog; setSelectedProfile clears it only
	 * around its own selection.
	 */
	private boolean doCustomDialog;
	/**
	 * Last profile given to setSelectedProfile; it seeds the edit dialog and is what
	 * getSelectedProfile returns for the custom entry.
	 */
	private CCXData currentCCX;
	private TristateCheckBox useColorTableCheck;
	
	public ColorManagementPanel(IColorManagementListener listener)
	{
		this.changedListener = listener; 
		
		if(changedListener == null)
			this.changedListener = new IColorManagementListener()
			{
				@Override
				public void useColorTableChanged()
				{
				}
				
				@Override
				public void selectedProfileChanged(CCXData profile)
				{
				}
			};
		doNotify = true;
		// The custom entry takes its name from the localized "custom" string, and
		// setSelectedProfile recognises custom profiles by that name.
		defaultCustom = new CCXData(getString("custom"),ICCProfile.DefaultCMYKProfile, ICCProfile.DefaultCMYKProfile,
				ICCProfile.DefaultRGBProfile, ICCProfile.DefaultRGBProfile, ICCProfile.NoProfile,
				false,CCXData.PERCEPTUAL_INTENT, CCXData.SATURATION_INTENT,
				CCXData.PERCEPTUAL_INTENT, CCXData.SATURATION_INTENT,CCXData.PERCEPTUAL_INTENT,false, false, false, false, false, false);
		doCustomDialog = true;
		
		initUI();
	}
	
	private void initUI()
	{
		setLayout(new StackedBorderLayout(5, 5));
		this.setOpaque(false);
		profilesCombo = ToolPanelUI.getGenericComboBox();
		
		profilesCombo.addItem(CCXData.default_3MMatchPrintCMYK);
		profilesCombo.addItem(CCXData.default_16BitRGBWebStandard);
		profilesCombo.addItem(CCXData.default_AllICCsOn);
		profilesCombo.addItem(CCXData.default_LighterImages);
		profilesCombo.addItem(CCXData.default_TiffWithEmbeddedICC);
		profilesCombo.addItem(CCXData.default_JapanColor);
		profilesCombo.addItem(CCXData.default_EuropeanPerceptual);
		profilesCombo.addItem(CCXData.default_EuropeanColorimetric);
		profilesCombo.addItem(CCXData.default_SaturationBoost);
		profilesCombo.addItem(CCXData.default_SaturationExtreme);
		profilesCombo.addItem(CCXData.default_AllICCsOff);
		profilesCombo.addItem(CCXData.default_RecommendedG7Profiles);
		profilesCombo.addItem(CCXData.default_PremiumCoated);
		profilesCombo.addItem(defaultCustom);
		//set to 3M match print 
		profilesCombo.setSelectedIndex(0);
		
		// Registered after the initial selection, so that selection sends no event to this panel.
		profilesCombo.addActionListener(this);
		this.add(profilesCombo,"North");
		
		configureButton = new JButton(getString("configure"));
		configureButton.addActionListener(this);
		this.add(configureButton,"NorthCenter");
		
		useColorTableCheck = new TristateCheckBox(getString("named_color_mapping"));
		useColorTableCheck.setOpaque(false);
		useColorTableCheck.setFocusPainted(false);
		
		// && binds before ||: the box is shown in the layout application when spot colour matching
		// is supported, or in any other application that supports the profiler. Otherwise it is
		// created but neither added nor listened to.
		if(OnyxSecurityManager.getApplication().equals(Application.LAYOUT) && OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LAYOUTFEATURE_SPOT_COLOR_MATCHING) || !OnyxSecurityManager.getApplication().equals(Application.LAYOUT) && OnyxSecurityManager.getProvider().isApplicationSupported(APPLICATION_PROFILER))
		{
			useColorTableCheck.addActionListener(this);
			this.add(useColorTableCheck,"North");
		}
		
	}
	
	public void setEnabled(boolean enabled)
	{
		profilesCombo.setEnabled(enabled);
		useColorTableCheck.setEnabled(enabled);
		
		// The configure button stays disabled while nothing is selected, even when enabling.
		if(profilesCombo.getSelectedIndex() == -1)
			configureButton.setEnabled(false);
		else
			configureButton.setEnabled(enabled);
	}
	
	private String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(getClass(), key);
	}
	
	public void setSelectedProfile(CCXData ccx)
	{
		currentCCX = ccx;
		if(ccx == null)
		{
			profilesCombo.setSelectedIndex(-1);
			configureButton.setEnabled(false);
			return;
		}
		
		doNotify = false;
		// Matching by name selects the shared custom entry for any profile named like it;
		// doCustomDialog is cleared so that selection opens no dialog.
		if(ccx.toString().equals(defaultCustom.toString()))
		{
			doCustomDialog = false;
			profilesCombo.setSelectedItem(defaultCustom);
		}
		else
			profilesCombo.setSelectedItem(ccx);
		doCustomDialog = true;
		doNotify = true;
	}
	
	public void setUseColorTable(TristateCheckBox.State s)
	{
		doNotify = false;
		useColorTableCheck.setState(s);
		doNotify = true;
	}
	
	public void setUseColorTable(boolean selected)
	{
		doNotify = false;
		useColorTableCheck.setState(selected ? TristateCheckBox.SELECTED : TristateCheckBox.NOT_SELECTED);
		doNotify = true;
	}
	
	public CCXData getSelectedProfile()
	{
		// For the custom entry the stored currentCCX is returned, which is null if none was set.
		if(defaultCustom.equals(profilesCombo.getSelectedItem()))
		{
			if(currentCCX == null)
				return null;
			return currentCCX;
		}
		else
			return (CCXData)profilesCombo.getSelectedItem();
	}
	
	public boolean getUseColorTable()
	{
		return useColorTableCheck.isSelected();
	}
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == profilesCombo)
		{
			if(profilesCombo.getSelectedIndex() == -1)
				return;
			Point point = null;
			CCXData ccxSelected = (CCXData)profilesCombo.getSelectedItem();
			boolean useit = false;
			// Choosing the custom entry reports only when the dialog was saved; any other entry is
			// reported as it stands.
			if(ccxSelected.equals(defaultCustom))
			{
				if(doCustomDialog)
				{
					point = profilesCombo.getLocation();
					SwingUtilities.convertPointToScreen(point, profilesCombo);
					EditProfileDialog dlg;
					if(currentCCX == null)
						dlg = new EditProfileDialog(point,new CCXData(defaultCustom));
					else
						dlg = new EditProfileDialog(point,new CCXData(getString("custom"), currentCCX));
					useit = dlg.saved();
					ccxSelected = new CCXData(dlg.getCCXData());
				}
			}
			else
				useit = true;
			
			if(useit && doNotify)
			{
				// setSelectedProfile selects again with doNotify false, so the event it fires is
				// not reported a second time.
				setSelectedProfile(ccxSelected);
				changedListener.selectedProfileChanged(new CCXData(ccxSelected));
			}
			return;
		}
		else if(e.getSource() == useColorTableCheck)
		{
			// Clicks are reported only when spot colour matching is supported, a narrower test
			// than the one deciding whether the box is shown.
			if (!OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LAYOUTFEATURE_SPOT_COLOR_MATCHING))
			{
				//not available
				return;
			}
			if(doNotify)
				changedListener.useColorTableChanged();
		}else if(e.getSource() == configureButton)
		{
			Point point = profilesCombo.getLocation();
			SwingUtilities.convertPointToScreen(point, profilesCombo);
			EditProfileDialog dlg;
			if(currentCCX == null)
				dlg = new EditProfileDialog(point,new CCXData(defaultCustom));
			else
				dlg = new EditProfileDialog(point,new CCXData(getString("custom"), currentCCX));
			if(dlg.saved())
			{
				// Detaching the listener keeps the combo handler from opening a second dialog when
				// the custom entry is selected here.
				profilesCombo.removeActionListener(this);
				profilesCombo.setSelectedItem(defaultCustom);
				setSelectedProfile(dlg.getCCXData());
				changedListener.selectedProfileChanged(new CCXData(dlg.getCCXData()));
				profilesCombo.addActionListener(this);
			}
		}
		
	}
	
}
