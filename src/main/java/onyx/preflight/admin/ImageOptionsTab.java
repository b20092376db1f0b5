package onyx.preflight.admin;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.admin.AdminTab;
import onyx.core.admin.TabState;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;

/**
 * Preferences for the handling of images in a job: whether images may overlap on the page,
 * whether white space is masked out (flatbed printers only) and whether quick stub previews are
 * shown before the full previews.
 */
@LanguageResourceKey("preflight/admin")
public class ImageOptionsTab implements AdminTab
{
	private JPanel mainPanel;
	private JCheckBox allowOverlapCheckBox;
	private JCheckBox maskWhiteSpaceCheckBox;
	private JCheckBox stubPreviewsCheckBox;

	private boolean allowOverlap;
	private boolean maskWhiteSpace;
	private boolean stubPreviews;

	public ImageOptionsTab()
	{
		mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		allowOverlapCheckBox = new JCheckBox(getString("allow_source_tile_overlap"));
		allowOverlapCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		mainPanel.add(allowOverlapCheckBox);

		maskWhiteSpaceCheckBox = new JCheckBox(getString("allow_mask_whitespace"));
		maskWhiteSpaceCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Masking white space is only done for flatbed printers
		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_FLATBED))
		{
			mainPanel.add(maskWhiteSpaceCheckBox);
		}

		stubPreviewsCheckBox = new JCheckBox(getString("enable_stub_previews"));
		stubPreviewsCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		mainPanel.add(stubPreviewsCheckBox);

		load();
	}

	public String getName()
	{
		return getString("image_options");
	}

	public ImageIcon getImageIcon()
	{
		return ImageUtil.createImageIcon(this.getClass(), "images/ImageOptions.png");
	}

	public JComponent getUI()
	{
		return mainPanel;
	}

	public void load()
	{
		allowOverlap = Boolean.parseBoolean(OnyxApp.getProperty("allow_source_tile_overlap", "false"));
		maskWhiteSpace = Boolean.parseBoolean(OnyxApp.getProperty("allow_mask_whitespace", "false"));
		stubPreviews = Boolean.parseBoolean(OnyxApp.getProperty("enable_stub_previews", "true"));
		revert();
	}

	public void reload()
	{
		load();
	}

	public void updateUnitsAndPrecision(boolean useCustomizerSettings, int precision)
	{
		// no lengths are shown on this tab
	}

	public TabState save()
	{
		boolean changed = false;
		if (allowOverlap != allowOverlapCheckBox.isSelected())
		{
			allowOverlap = allowOverlapCheckBox.isSelected();
			OnyxApp.setProperty("allow_source_tile_overlap", Boolean.toString(allowOverlap));
			changed = true;
		}
		if (maskWhiteSpace != maskWhiteSpaceCheckBox.isSelected())
		{
			maskWhiteSpace = maskWhiteSpaceCheckBox.isSelected();
			OnyxApp.setProperty("allow_mask_whitespace", Boolean.toString(maskWhiteSpace));
			changed = true;
		}
		if (stubPreviews != stubPreviewsCheckBox.isSelected())
		{
			stubPreviews = stubPreviewsCheckBox.isSelected();
			OnyxApp.setProperty("enable_stub_previews", Boolean.toString(stubPreviews));
			changed = true;
		}
		return new TabState(changed, false);
	}

	public void revert()
	{
		allowOverlapCheckBox.setSelected(allowOverlap);
		maskWhiteSpaceCheckBox.setSelected(maskWhiteSpace);
		stubPreviewsCheckBox.setSelected(stubPreviews);
	}

	private String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(ImageOptionsTab.class, key);
	}
}
