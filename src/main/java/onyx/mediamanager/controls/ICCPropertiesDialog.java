/*
 * Shows a read-only, two-column table of ICC profile header fields for the given mode data. The
 * left column holds labels, taken from ICCProperties.getTagName or from localized strings, and the
 * right column holds the matching values from the ICCProperties getters. The labels are added in
 * label-then-value pairs and laid out as a compact 10-row grid. Accepting or cancelling only
 * disposes the dialog.
 */
package onyx.mediamanager.controls;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.printer.ICCProperties;
import onyx.printer.IModeData;

@LanguageResourceKey("mediamanager/controls")
public class ICCPropertiesDialog extends BasicDialog implements BasicDialog.DialogListener {

	public ICCPropertiesDialog(Component owner, boolean bModal, IModeData modedata)
	{
		super(owner, bModal);
    	setAcceptVisible(true);
    	setCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    	setDefaultButton(0);
    	setDisposeOnAction(true);
    	setIconsOnButtons(false);
    	setTitle(getString("icc_properties"));
    	setListener(this);
    	
    	ICCProperties prop = new ICCProperties(modedata);
    	
    	prop.getProfileSize();
    	prop.getPreferredCMM();
    	prop.getVersion();

		// Children must go in label-then-value order, since the grid fills row by row. Adding or
		// removing a field means changing the row count passed to makeCompactGrid.
		JPanel mainPanel = new JPanel(new SpringLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
		mainPanel.add(new JLabel(getString("icc_colon"), SwingConstants.TRAILING));
		mainPanel.add(new JLabel(modedata.getName()));	
		mainPanel.add(new JLabel(prop.getTagName(0), SwingConstants.TRAILING));
		int intProfileSize = prop.getProfileSize();
		NumberFormat df = NumberFormat.getNumberInstance();
		df.setGroupingUsed(true);
		// Uses the locale's digit grouping, so 3144 shows as "3,144 bytes" in an English locale.
		String str = df.format(intProfileSize) + " bytes";
		mainPanel.add(new JLabel(str));
		mainPanel.add(new JLabel(prop.getTagName(2), SwingConstants.TRAILING));
		mainPanel.add(new JLabel(prop.getVersion()), "North");
		mainPanel.add(new JLabel(prop.getTagName(3), SwingConstants.TRAILING));
		mainPanel.add(new JLabel(prop.getDeviceClass()));
		mainPanel.add(new JLabel(prop.getTagName(4), SwingConstants.TRAILING));
		mainPanel.add(new JLabel(prop.getColorSpace()));
		mainPanel.add(new JLabel(prop.getTagName(12), SwingConstants.TRAILING));
		mainPanel.add(new JLabel(prop.getRenderingIntent()));
		mainPanel.add(new JLabel(prop.getTagName(10), SwingConstants.TRAILING));
		mainPanel.add(new JLabel(prop.getDevice()));
		mainPanel.add(new JLabel(prop.getTagName(6), SwingConstants.TRAILING));
		mainPanel.add(new JLabel(prop.getDataTime()));
		mainPanel.add(new JLabel(prop.getTagName(14), SwingConstants.TRAILING));
		mainPanel.add(new JLabel(prop.getCreator(modedata)));
		mainPanel.add(new JLabel(getString("copyright_colon"), SwingConstants.TRAILING));
		mainPanel.add(new JLabel(prop.getCopyright()));
		
		// Ten rows of two columns, matching the twenty labels added above.
		SpringUtilities.makeCompactGrid(mainPanel, 10, 2, 5, 5, 10, 5);
		setView(mainPanel);
	}
	
	/**
	 * Uses the runtime class as the lookup key, so a subclass would read its own strings.
	 */
	private String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}	
	/**
	 * Both accept and cancel only close the dialog, because nothing here is edited.
	 */
	@Override
	public void accept() {
		dispose();
	}
	@Override
	public void cancel() {
		dispose();
	}

	public void help()
	{
		
	}
}
