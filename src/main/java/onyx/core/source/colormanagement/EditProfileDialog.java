/*
 * Builds and runs a modal dialog that edits the color settings held in a CCXData object, which
 * keeps five slots indexed 0 to 4: CMYK image, CMYK vector, RGB image, RGB vector and custom
 * image. The constructor reads each slot's profile, rendering intent and black point compensation
 * flag, plus the two embedded-data flags. It puts these into widgets and into private snapshot
 * fields, then shows itself and blocks until hidden. Events from the button panel, hue buttons and
 * combos go to actionPerformed. There, OK copies the widgets into the CCXData, while cancel or
 * closing the window writes the snapshots back. The hue buttons edit the selected profile in
 * place, and a combo's browse entry adds a chosen file. Callers read saved() and getCCXData() once
 * the constructor has returned.
 */
package onyx.core.source.colormanagement;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;
import javax.swing.border.BevelBorder;

import onyx.framework.controls.ButtonPanel;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("core/sourcetool/colormanagment")
public class EditProfileDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 5122781550629789264L;
	
	private JTabbedPane tabs;
	// profiles
	private JPanel profilesPanel;
	// rendering intents
	private JPanel intentsPanel;
	
	/**
	 * Profile choices per slot. Each list runs: None, the slot's default profile, profile files
	 * found on disk, files browsed in this or an earlier dialog, and the browse entry last.
	 */
	private JComboBox<ICCProfile> cmykImageCombo;
	private JComboBox<ICCProfile> cmykVectorCombo;
	private JComboBox<ICCProfile> rgbImageCombo;
	private JComboBox<ICCProfile> rgbVectorCombo;
	private JComboBox<ICCProfile> customImageCombo;
	
	/**
	 * Each opens the pure hues editor for the profile selected in the matching combo, and is
	 * disabled while that combo shows ICCProfile.NoProfile.
	 */
	private JButton cmykImageBtn;
	private JButton cmykVectorBtn;
	private JButton rgbImageBtn;
	private JButton rgbVectorBtn;
	private JButton customImageBtn;
	
	private JCheckBox useEmbeddedICC;
	
	/**
	 * Lists built by getProfiles that seed the five profile combos.
	 */
	private Vector<ICCProfile> cmykImageProfiles;
	private Vector<ICCProfile> cmykVectorProfiles;
	private Vector<ICCProfile> rgbImageProfiles;
	private Vector<ICCProfile> rgbVectorProfiles;
	private Vector<ICCProfile> customProfiles;
	
	private ButtonPanel buttons;
	
	/**
	 * Set only by OK. setVisible(true) clears it, so saved() reports whether the most recent
	 * showing ended with OK.
	 */
	private boolean saved = false;
	
	/**
	 * Hues of each slot's profile as they were when the dialog opened. Cancel writes them back
	 * because the hue buttons change the profile objects directly. A slot whose CCXData profile
	 * was null leaves its field null.
	 */
	private PureHues savedCMYKImageHues;
	private PureHues savedCMYKVectorHues;
	private PureHues savedRGBImageHues;
	private PureHues savedRGBVectorHues;
	private PureHues savedCustomImageHues;
	
	// rendering intents
	private ImageIntents savedCMYKImageIntent;
	private ImageIntents savedCMYKVectorIntent;
	private ImageIntents savedRGBImageIntent;
	private ImageIntents savedRGBVectorIntent;
	private ImageIntents savedCustomImageIntent;
	
	/**
	 * These, with the intent snapshots above, are restored on cancel. OK instead derives both the
	 * intent and the flag from the intent combos.
	 */
	private boolean savedCMYKImageBPC;
	private boolean savedCMYKVectorBPC;
	private boolean savedRGBImageBPC;
	private boolean savedRGBVectorBPC;
	private boolean savedCustomImageBPC;
	
	/**
	 * Embedded profile flag read from CCXData at opening and written back on cancel.
	 */
	private boolean savedUseEmbeddedProfile;
	
	/**
	 * Each combo shows one expanded intent, meaning the stored intent merged with its BPC flag, so
	 * one choice carries both values.
	 */
	private JComboBox<ImageIntents> cmykImageIntent;
	private JComboBox<ImageIntents> cmykVectorIntent;
	private JComboBox<ImageIntents> rgbImageIntent;
	private JComboBox<ImageIntents> rgbVectorIntent;
	private JComboBox<ImageIntents> customImageIntent;
	
	private JCheckBox useEmbeddedRendering;
	private boolean savedUseEmbeddedRendering;
	
	/**
	 * Sentinel entry placed last in every profile combo. Selecting it opens a file chooser instead
	 * of choosing a profile, and the combo then returns to a real entry.
	 */
	private ICCProfile browseProfile = new ICCProfile(getString("combo_browse"), false, null);
	
	// stores the last index, in case someone selects "browse..."
	private int lastCMYKImageIndex = 0;
	private int lastCMYKVectorIndex = 0;
	private int lastRGBImageIndex = 0;
	private int lastRGBVectorIndex = 0;
	private int lastCustomImageIndex = 0;
	/**
	 * The settings object edited in place and handed back by getCCXData.
	 */
	private CCXData ccx; 
	
	/**
	 * Profiles chosen through browse, one list per slot. Because they are static, they outlive the
	 * dialog and are inserted into every later dialog's combos. The shown code only ever adds to
	 * them.
	 */
	private static Vector<ICCProfile> addedCMYKImageProfiles = new Vector<>();
	private static Vector<ICCProfile> addedCMYKVectorProfiles = new Vector<>();
	private static Vector<ICCProfile> addedRGBImageProfiles = new Vector<>();
	private static Vector<ICCProfile> addedRGBVectorProfiles = new Vector<>();
	private static Vector<ICCProfile> addedCustomImageProfiles = new Vector<>();
	
	/**
	 * p, when not null, sets the dialog's top-left corner. ccx must supply a non-null profile for
	 * each slot, since getProfiles calls equals on it. The constructor does not return until the
	 * dialog is hidden, because it ends by showing a modal dialog.
	 */
	public EditProfileDialog(Point p, CCXData ccx){
		this.ccx = ccx;
		this.setModal(true);
		this.setResizable(true);
		this.setTitle(getString("icc_profile_setup"));
		this.setResizable(false);
		
		final JPanel top;
		final GridBagConstraints c;
		final GridBagLayout gbl;
		JLabel label;
		
		top = new JPanel();
		top.setOpaque(false);
		top.setLayout(new BoxLayout(top,BoxLayout.Y_AXIS));
		top.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		
		tabs = new JTabbedPane();
		tabs.setFocusable(false);
		tabs.setOpaque(false);
		
		profilesPanel = new JPanel();
		profilesPanel.setOpaque(false);
		gbl = new GridBagLayout();
		c=new GridBagConstraints(); 
		c.fill=GridBagConstraints.HORIZONTAL;
		c.weighty = 1.0;
		c.weightx = 1.0;
		c.gridheight=1;
		c.gridwidth=1;
		c.insets = new Insets(5,10,5,10);
		profilesPanel.setLayout(gbl);
		
		// Passing each slot's current profile lets getProfiles put that same object into the list,
		// so in-place hue edits reach ccx.
		cmykImageProfiles = getProfiles(ProfileType.PROFILE_CMYK,ccx.getProfile(0));
		cmykVectorProfiles = getProfiles(ProfileType.PROFILE_CMYK, ccx.getProfile(1));
		rgbImageProfiles = getProfiles(ProfileType.PROFILE_RGB, ccx.getProfile(2));
		rgbVectorProfiles = getProfiles(ProfileType.PROFILE_RGB, ccx.getProfile(3));
		customProfiles = getProfiles(ProfileType.PROFILE_CUSTOM, ccx.getProfile(4));
		ICCProfile target;
		
		// Each profile row has the label and combo at weight 2, then the hue button at weight 1
		// with REMAINDER width, which ends the grid row.
		c.weightx=2;
		label=new JLabel(getString("cmyk_image"));
		gbl.setConstraints(label,c);
		profilesPanel.add(label);
		
		cmykImageCombo = new JComboBox<ICCProfile>(cmykImageProfiles);
		cmykImageCombo.setFocusable(false);
		cmykImageCombo.addActionListener(this);
		gbl.setConstraints(cmykImageCombo,c);
		profilesPanel.add(cmykImageCombo);
		
		cmykImageBtn = new JButton(ImageUtil.createImageIcon(this.getClass(), "images/hues_enabled.png"));
		cmykImageBtn.setFocusable(false);
		c.gridwidth=GridBagConstraints.REMAINDER;
		c.weightx=1;
		gbl.setConstraints(cmykImageBtn,c);
		cmykImageBtn.addActionListener(this);
		cmykImageBtn.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		profilesPanel.add(cmykImageBtn);
		
		target = ccx.getProfile(0);
		
		// Session-added profiles go just before the browse entry, which stays last. For example,
		// with None, default, one disk file and Browse (4 items), the first added profile lands at
		// index 3 and Browse moves to 4.
		for (int i=0;i<addedCMYKImageProfiles.size();i++){
			cmykImageCombo.insertItemAt(addedCMYKImageProfiles.get(i), cmykImageCombo.getItemCount()-1);
		}
		
		// Selecting the current profile finds the entry getProfiles put in the list.
		// lastCMYKImageIndex keeps that index so a cancelled browse can return to it.
		if (target!=null){
			cmykImageCombo.setSelectedItem(target);
			lastCMYKImageIndex = cmykImageCombo.getSelectedIndex();
			savedCMYKImageHues = target.getHues();
		}
		else{
			cmykImageCombo.setSelectedIndex(0);
		}
		
		// The hue button is enabled only when a real profile is selected, not None.
		if (cmykImageCombo.getSelectedItem().equals(ICCProfile.NoProfile))
			cmykImageBtn.setEnabled(false);
		else
			cmykImageBtn.setEnabled(true);
		
		// Resets the width and weight left over from the previous row's button. The next four rows
		// repeat the CMYK image steps for slots 1 to 4.
		c.gridwidth=1;
		c.weightx = 2;
		label=new JLabel(getString("cmyk_vector"));
		gbl.setConstraints(label,c);
		profilesPanel.add(label);
		
		cmykVectorCombo = new JComboBox<ICCProfile>(cmykVectorProfiles);
		cmykVectorCombo.setFocusable(false);
		cmykVectorCombo.addActionListener(this);
		gbl.setConstraints(cmykVectorCombo,c);
		profilesPanel.add(cmykVectorCombo);
		
		cmykVectorBtn = new JButton(ImageUtil.createImageIcon(this.getClass(), "images/hues_enabled.png"));
		cmykVectorBtn.setFocusable(false);
		c.gridwidth=GridBagConstraints.REMAINDER;
		c.weightx=1;
		gbl.setConstraints(cmykVectorBtn,c);
		cmykVectorBtn.addActionListener(this);
		cmykVectorBtn.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		profilesPanel.add(cmykVectorBtn);
		
		target = ccx.getProfile(1);
		
		for (int i=0;i<addedCMYKVectorProfiles.size();i++){
			cmykVectorCombo.insertItemAt(addedCMYKVectorProfiles.get(i), cmykVectorCombo.getItemCount()-1);
		}
		
		if (target!=null){
			cmykVectorCombo.setSelectedItem(target);
			lastCMYKVectorIndex = cmykVectorCombo.getSelectedIndex();
			savedCMYKVectorHues = target.getHues();
		}
		else{
			cmykVectorCombo.setSelectedIndex(0);
		}
		
		if (cmykVectorCombo.getSelectedItem().equals(ICCProfile.NoProfile))
			cmykVectorBtn.setEnabled(false);
		else
			cmykVectorBtn.setEnabled(true);
		
		c.gridwidth=1;
		c.weightx = 2;
		label=new JLabel(getString("rgb_image"));
		gbl.setConstraints(label,c);
		profilesPanel.add(label);
		
		rgbImageCombo = new JComboBox<ICCProfile>(rgbImageProfiles);
		rgbImageCombo.setFocusable(false);
		rgbImageCombo.addActionListener(this);
		gbl.setConstraints(rgbImageCombo,c);
		profilesPanel.add(rgbImageCombo);
		
		rgbImageBtn = new JButton(ImageUtil.createImageIcon(this.getClass(), "images/hues_enabled.png"));
		rgbImageBtn.setFocusable(false);
		c.gridwidth=GridBagConstraints.REMAINDER;
		c.weightx=1;
		gbl.setConstraints(rgbImageBtn,c);
		rgbImageBtn.addActionListener(this);
		rgbImageBtn.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		profilesPanel.add(rgbImageBtn);
		
		target = ccx.getProfile(2);
		
		for (int i=0;i<addedRGBImageProfiles.size();i++){
			rgbImageCombo.insertItemAt(addedRGBImageProfiles.get(i), rgbImageCombo.getItemCount()-1);
		}
		
		if (target!=null){
			rgbImageCombo.setSelectedItem(target);
			lastRGBImageIndex = rgbImageCombo.getSelectedIndex();
			savedRGBImageHues = target.getHues();
		}
		else{
			rgbImageCombo.setSelectedIndex(0);
		}
		
		if (rgbImageCombo.getSelectedItem().equals(ICCProfile.NoProfile))
			rgbImageBtn.setEnabled(false);
		else
			rgbImageBtn.setEnabled(true);
		
		c.gridwidth=1;
		c.weightx = 2;
		label=new JLabel(getString("rgb_vector"));
		gbl.setConstraints(label,c);
		profilesPanel.add(label);
		
		rgbVectorCombo = new JComboBox<ICCProfile>(rgbVectorProfiles);
		rgbVectorCombo.setFocusable(false);
		rgbVectorCombo.addActionListener(this);
		gbl.setConstraints(rgbVectorCombo,c);
		profilesPanel.add(rgbVectorCombo);
		
		rgbVectorBtn = new JButton(ImageUtil.createImageIcon(this.getClass(), "images/hues_enabled.png"));
		rgbVectorBtn.setFocusable(false);
		c.gridwidth=GridBagConstraints.REMAINDER;
		c.weightx=1;
		gbl.setConstraints(rgbVectorBtn,c);
		rgbVectorBtn.addActionListener(this);
		rgbVectorBtn.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		profilesPanel.add(rgbVectorBtn);
		
		target = ccx.getProfile(3);
		
		for (int i=0;i<addedRGBVectorProfiles.size();i++){
			rgbVectorCombo.insertItemAt(addedRGBVectorProfiles.get(i), rgbVectorCombo.getItemCount()-1);
		}
		
		if (target!=null){
			rgbVectorCombo.setSelectedItem(target);
			lastRGBVectorIndex = rgbVectorCombo.getSelectedIndex();
			savedRGBVectorHues = target.getHues();
		}
		else{
			rgbVectorCombo.setSelectedIndex(0);
		}
		
		if (rgbVectorCombo.getSelectedItem().equals(ICCProfile.NoProfile))
			rgbVectorBtn.setEnabled(false);
		else
			rgbVectorBtn.setEnabled(true);
		
		c.gridwidth=1;
		c.weightx = 2;
		label=new JLabel(getString("custom_image"));
		gbl.setConstraints(label,c);
		profilesPanel.add(label);
		
		customImageCombo = new JComboBox<ICCProfile>(customProfiles);
		customImageCombo.setFocusable(false);
		customImageCombo.addActionListener(this);
		gbl.setConstraints(customImageCombo,c);
		profilesPanel.add(customImageCombo);
		
		customImageBtn = new JButton(ImageUtil.createImageIcon(this.getClass(), "images/hues_enabled.png"));
		customImageBtn.setFocusable(false);
		c.gridwidth=GridBagConstraints.REMAINDER;
		c.weightx=1;
		gbl.setConstraints(customImageBtn,c);
		customImageBtn.addActionListener(this);
		customImageBtn.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		profilesPanel.add(customImageBtn);
		
		target = ccx.getProfile(4);
		
		for (int i=0;i<addedCustomImageProfiles.size();i++){
			customImageCombo.insertItemAt(addedCustomImageProfiles.get(i), customImageCombo.getItemCount()-1);
		}
		
		if (target!=null){
			customImageCombo.setSelectedItem(target);
			lastCustomImageIndex = customImageCombo.getSelectedIndex();
			savedCustomImageHues = target.getHues();
		}
		else{
			customImageCombo.setSelectedIndex(0);
		}
		
		if (customImageCombo.getSelectedItem().equals(ICCProfile.NoProfile))
			customImageBtn.setEnabled(false);
		else
			customImageBtn.setEnabled(true);
		
		savedUseEmbeddedProfile = ccx.usesEmbeddedProfile();
		useEmbeddedICC = new JCheckBox(getString("use_embedded_profile"));
		useEmbeddedICC.setSelected(savedUseEmbeddedProfile);
		useEmbeddedICC.setFocusable(false);
		useEmbeddedICC.setOpaque(false);
		// The checkbox takes a whole grid row of its own.
		c.gridwidth=GridBagConstraints.REMAINDER;
		gbl.setConstraints(useEmbeddedICC, c);
		profilesPanel.add(useEmbeddedICC);
		
		// setup intents panel
		
		this.intentsPanel = new JPanel();
		this.intentsPanel.setLayout(new StackedBorderLayout());
		intentsPanel.setBorder(BorderFactory.createEmptyBorder(5,10,5,10));
		intentsPanel.setOpaque(false);
		
		final JPanel gridPanel = new JPanel();
		gridPanel.setLayout(new StackedBorderLayout(5,5));
		gridPanel.setOpaque(false);
		label = new JLabel(getString("image"));
		// Choices in display order, shared by all five intent combos. The BPC variants sit next to
		// their base intents; ABSOLUTE and POSTERCOLOR have no variant.
		ImageIntents[] intents = {ImageIntents.PERCEPTUAL,
								  ImageIntents.PERCEPTUAL_BPC,
								  ImageIntents.RELATIVE,
								  ImageIntents.RELATIVE_BPC,
								  ImageIntents.ABSOLUTE,
								  ImageIntents.SATURATION,
								  ImageIntents.SATURATION_BPC,
								  ImageIntents.POSTERCOLOR};
								  
		cmykImageIntent = new JComboBox<ImageIntents>(intents);
		// The stored name and BPC flag are snapshotted for cancel, then merged. For example,
		// "Relative Colorimetric" with BPC true selects RELATIVE_BPC, while ABSOLUTE with BPC true
		// stays ABSOLUTE because it has no BPC variant.
		savedCMYKImageIntent = ImageIntents.fromString(ccx.getIntent(0));
		savedCMYKImageBPC = ccx.getBPC(0);
		ImageIntents exp = ImageIntents.getExpandedImageIntents(savedCMYKImageIntent, savedCMYKImageBPC);
		cmykImageIntent.setSelectedItem(exp);
		cmykImageIntent.setFocusable(false);
		cmykImageIntent.addActionListener(this);
		
		// Slots 1 to 4 follow the same steps.
		cmykVectorIntent = new JComboBox<ImageIntents>(intents);
		savedCMYKVectorIntent = ImageIntents.fromString(ccx.getIntent(1));
		savedCMYKVectorBPC = ccx.getBPC(1);
		exp = ImageIntents.getExpandedImageIntents(savedCMYKVectorIntent, savedCMYKVectorBPC);
		cmykVectorIntent.setSelectedItem(exp);
		cmykVectorIntent.setFocusable(false);
		cmykVectorIntent.addActionListener(this);
		
		rgbImageIntent = new JComboBox<ImageIntents>(intents);
		savedRGBImageIntent = ImageIntents.fromString(ccx.getIntent(2));
		savedRGBImageBPC = ccx.getBPC(2);
		exp = ImageIntents.getExpandedImageIntents(savedRGBImageIntent, savedRGBImageBPC);
		rgbImageIntent.setSelectedItem(exp);
		rgbImageIntent.setFocusable(false);
		rgbImageIntent.addActionListener(this);
		
		rgbVectorIntent = new JComboBox<ImageIntents>(intents);
		savedRGBVectorIntent = ImageIntents.fromString(ccx.getIntent(3));
		savedRGBVectorBPC = ccx.getBPC(3);
		exp = ImageIntents.getExpandedImageIntents(savedRGBVectorIntent, savedRGBVectorBPC);
		rgbVectorIntent.setSelectedItem(exp);
		rgbVectorIntent.setFocusable(false);
		rgbVectorIntent.addActionListener(this);
		
		customImageIntent = new JComboBox<ImageIntents>(intents);
		savedCustomImageIntent = ImageIntents.fromString(ccx.getIntent(4));
		savedCustomImageBPC = ccx.getBPC(4);
		exp = ImageIntents.getExpandedImageIntents(savedCustomImageIntent, savedCustomImageBPC);
		customImageIntent.setSelectedItem(exp);
		customImageIntent.setFocusable(false);
		customImageIntent.addActionListener(this);
		
		final JPanel intentsGridPanel = new JPanel();
		intentsGridPanel.setLayout(new SpringLayout());
		intentsGridPanel.setOpaque(false);

		intentsGridPanel.add(new JLabel(getString("cmyk_image")));
		intentsGridPanel.add(cmykImageIntent);
		intentsGridPanel.add(new JLabel(getString("cmyk_vector")));
		intentsGridPanel.add(cmykVectorIntent);
		intentsGridPanel.add(new JLabel(getString("rgb_image")));
		intentsGridPanel.add(rgbImageIntent);
		intentsGridPanel.add(new JLabel(getString("rgb_vector")));
		intentsGridPanel.add(rgbVectorIntent);
		intentsGridPanel.add(new JLabel(getString("custom_image")));
		intentsGridPanel.add(customImageIntent);

		// Arranges the ten components as five label-and-combo rows in two columns.
		SpringUtilities.makeCompactGrid(intentsGridPanel, 5, 2, 0, 0, 10, 8);
		
		intentsPanel.add(Box.createVerticalStrut(10),"North");
		intentsPanel.add(intentsGridPanel,"North");
		this.savedUseEmbeddedRendering = ccx.usesEmbeddedRenderIntents();
		this.useEmbeddedRendering = new JCheckBox(getString("use_embedded_rend_intent"));
		useEmbeddedRendering.setSelected(savedUseEmbeddedRendering);
		useEmbeddedRendering.setOpaque(false);
		useEmbeddedRendering.setFocusable(false);
		intentsPanel.add(useEmbeddedRendering,"SouthLeft");
		
		// end setup intents panel
		
		tabs.insertTab(getString("profiles"), null, profilesPanel, null, 0);
		tabs.insertTab(getString("rendering_intents"), null, intentsPanel, null, 1);
		
		tabs.setSelectedIndex(0);
		
		// actionPerformed handles events whose source is this panel by their ID: 0 stores the
		// widgets into ccx, and 1 restores the snapshots.
		buttons = new ButtonPanel(this,1,10,5);
		buttons.addStandardButtons(true,true,false);
		buttons.setOpaque(false);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent windowEvent) {
				// Closing the window is a cancel, so the hues edited in place are restored.
				actionPerformed(new ActionEvent(buttons, 1, null));
			}
		});
		
		top.add(tabs);
		top.add(Box.createVerticalStrut(5));
		top.add(buttons);
		
		this.add(top);
		// Sizes the dialog from its contents. A non-null p then moves it while keeping that packed
		// size.
		this.pack();
		
		if (p!=null){
			int w = this.getWidth();
			int h = this.getHeight();
			
			this.setBounds(p.x, p.y, w, h);
		}
	
		// The dialog is modal, so this call blocks until OK, cancel or closing hides it, and only
		// then does the constructor return.
		this.setVisible(true);
		
	}
	
	/**
	 * Looks up the localized string for id under this class's resources. ICCFileFilter and
	 * ImageIntents use it too.
	 */
	static String getString(String id) {
		return ResourceProvider.Factory.getInstance().getString(EditProfileDialog.class, id);
	}
	
	/**
	 * Returns the same CCXData passed in, changed by OK or restored by cancel.
	 */
	public CCXData getCCXData(){
		return ccx;
	}
	
	/**
	 * Builds one slot's combo list: None first, the type's default profile second, each .icc or
	 * .icm file in the type's folder next, and the browse sentinel last. Where an entry equals
	 * target, target itself goes in, so the combo holds the object that CCXData holds.
	 */
	private Vector<ICCProfile> getProfiles(ProfileType p, ICCProfile target){
		File dir = null;
		Vector<ICCProfile> list = new Vector<ICCProfile>();
		
		// add "none" as the first choice in every list
		list.add(ICCProfile.NoProfile);
		
		String testDir;
		String canon;
		// The profiles_dir property names the profile root. Without it, the root is ".." plus the
		// separator and "profiles", resolved against the working directory.
		if ((testDir=OnyxApp.getProperty("profiles_dir"))==null){
			canon ="..";
			testDir = canon+File.separator+"profiles";
		}
		
		// Each type picks its own default profile and a subfolder named rgb, cmyk or custom under
		// the root.
		switch (p){
		case PROFILE_RGB:
			// if the current profile is the default one, reuse it
			if (target.equals(new ICCProfile(ICCProfile.DefaultRGBProfile)))
				list.add(target);
			else
				list.add(new ICCProfile(ICCProfile.DefaultRGBProfile));
			dir = new File(testDir+File.separator+"rgb");
			break;
		case PROFILE_CMYK:
			// if the current profile is the default one, reuse it
			if (target.equals(new ICCProfile(ICCProfile.DefaultCMYKProfile)))
				list.add(target);
			else
				list.add(new ICCProfile(ICCProfile.DefaultCMYKProfile));
			dir = new File(testDir+File.separator+"cmyk");
			break;
		case PROFILE_CUSTOM:
			// if the current profile is the default one, reuse it
			if (target.equals(new ICCProfile(ICCProfile.DefaultCustomProfile)))
				list.add(target);
			else
				list.add(new ICCProfile(ICCProfile.DefaultCustomProfile));
			dir = new File(testDir+File.separator+"custom");
			break;
		}
		
		File[] list2;
		String lower;
		
		// A missing or unreadable folder makes listFiles return null, which leaves only None, the
		// default and browse. File order follows listFiles, which guarantees no order.
		if (dir!=null){
			if ((list2 = dir.listFiles())!=null){
				for (int i=0;i<list2.length;i++){
					// Only plain files whose path ends in .icc or .icm, in any letter case, count
					// as profiles.
					if (!list2[i].isDirectory() && ((lower = list2[i].getAbsolutePath().toLowerCase()).endsWith(".icc") ||
							lower.endsWith(".icm"))){
						if (target.equals(new ICCProfile(list2[i].getAbsolutePath(),false,null)))
							list.add(target);
						else{
							// A new profile starts with fresh PureHues that has the white flag
							// set, while a reused target keeps its own hues.
							PureHues h =new PureHues();
							h.white=true;
							list.add(new ICCProfile(list2[i].getAbsolutePath(), false, h));
						}
					}
				}
			}
		}
		list.add(browseProfile);
		
		return list;
	}
	
	/**
	 * Dispatches on the event source, and each branch returns, so one event acts on one widget.
	 * Intent combo events match no branch and change nothing until OK reads the combos.
	 */
	public void actionPerformed(ActionEvent e) {
		ICCPureHuesDialog dlg;
		Object o = e.getSource();
		String s;
		ICCProfile p;
		
		if (o==buttons){
			switch (e.getID()){
			// OK copies every widget into ccx, splitting each expanded intent back into a plain
			// intent name and a BPC flag.
			case 0:
				this.saved = true;
				
				// Profile choices reach ccx only here, so cancel needs no profile restore.
				this.ccx.setProfile(0, (ICCProfile)this.cmykImageCombo.getSelectedItem());
				this.ccx.setProfile(1, (ICCProfile)this.cmykVectorCombo.getSelectedItem());
				this.ccx.setProfile(2, (ICCProfile)this.rgbImageCombo.getSelectedItem());
				this.ccx.setProfile(3, (ICCProfile)this.rgbVectorCombo.getSelectedItem());
				this.ccx.setProfile(4, (ICCProfile)this.customImageCombo.getSelectedItem());
				
				// For example, SATURATION_BPC stores "Saturation (Graphics)" with BPC true, and
				// ABSOLUTE stores "Absolute Colorimetric" with BPC false.
				ImageIntents o2 = (ImageIntents)this.cmykImageIntent.getSelectedItem();
				ImageIntents q = ImageIntents.getShortenedImageIntents(o2);
				boolean bpc = ImageIntents.usesBPC(o2);
				
				this.ccx.setIntent(0, q.english);
				this.ccx.setBPC(0, bpc);
				
				o2 = (ImageIntents)this.cmykVectorIntent.getSelectedItem();
				q = ImageIntents.getShortenedImageIntents(o2);
				bpc= ImageIntents.usesBPC(o2);
				
				this.ccx.setIntent(1, q.english);
				this.ccx.setBPC(1, bpc);
				
				o2 = (ImageIntents)this.rgbImageIntent.getSelectedItem();
				q = ImageIntents.getShortenedImageIntents(o2);
				bpc = ImageIntents.usesBPC(o2);
				
				this.ccx.setIntent(2, q.english);
				this.ccx.setBPC(2, bpc);
				
				o2 = (ImageIntents)this.rgbVectorIntent.getSelectedItem();
				q = ImageIntents.getShortenedImageIntents(o2);
				bpc = ImageIntents.usesBPC(o2);
				
				this.ccx.setIntent(3, q.english);
				this.ccx.setBPC(3, bpc);
				
				o2 = (ImageIntents)this.customImageIntent.getSelectedItem();
				q = ImageIntents.getShortenedImageIntents(o2);
				bpc = ImageIntents.usesBPC(o2);
				
				this.ccx.setIntent(4, q.english);
				this.ccx.setBPC(4, bpc);
				this.ccx.useEmbeddedProfile(useEmbeddedICC.isSelected());
				this.ccx.useEmbeddedRenderIntents(useEmbeddedRendering.isSelected());
				
				// Hiding ends the modal wait and lets the constructor return to its caller.
				this.setVisible(false);
				return;
			// Cancel, also reached from windowClosing, writes every snapshot back into ccx, since
			// the hue buttons may already have changed ccx's profile objects.
			case 1:
				this.saved = false;
				// Hues go back onto the profiles ccx holds now. These are the ones it held at
				// opening, because only OK calls setProfile.
				this.ccx.getProfile(0).setHues(savedCMYKImageHues);
				this.ccx.getProfile(1).setHues(savedCMYKVectorHues);
				this.ccx.getProfile(2).setHues(savedRGBImageHues);
				this.ccx.getProfile(3).setHues(savedRGBVectorHues);
				this.ccx.getProfile(4).setHues(savedCustomImageHues);
				
				this.ccx.setIntent(0,this.savedCMYKImageIntent.english);
				this.ccx.setIntent(1,this.savedCMYKVectorIntent.english);
				this.ccx.setIntent(2,this.savedRGBImageIntent.english);
				this.ccx.setIntent(3,this.savedRGBVectorIntent.english);
				this.ccx.setIntent(4,this.savedCustomImageIntent.english);
				
				this.ccx.setBPC(0,this.savedCMYKImageBPC);
				this.ccx.setBPC(1,this.savedCMYKVectorBPC);
				this.ccx.setBPC(2,this.savedRGBImageBPC);
				this.ccx.setBPC(3,this.savedRGBVectorBPC);
				this.ccx.setBPC(4,this.savedCustomImageBPC);
				
				this.ccx.useEmbeddedProfile(this.savedUseEmbeddedProfile);
				this.ccx.useEmbeddedRenderIntents(this.savedUseEmbeddedRendering);
				
				this.setVisible(false);
				break;
			}
			
			return;
		} else if (o==this.cmykImageBtn){
			// call our PureHues dialog here
			dlg = new ICCPureHuesDialog(this,((ICCProfile)this.cmykImageCombo.getSelectedItem()).getHues());
			
			if(dlg.getHues()!=null)
				((ICCProfile)this.cmykImageCombo.getSelectedItem()).setHues(dlg.getHues());
			
			return;
		}
		else if (o==this.cmykVectorBtn){
			// Same as the CMYK image button, for the other four slots.
			dlg = new ICCPureHuesDialog(this,((ICCProfile)this.cmykVectorCombo.getSelectedItem()).getHues());
			
			if(dlg.getHues()!=null)
				((ICCProfile)this.cmykVectorCombo.getSelectedItem()).setHues(dlg.getHues());
			return;
		}
		else if (o==this.rgbImageBtn){
			dlg = new ICCPureHuesDialog(this,((ICCProfile)this.rgbImageCombo.getSelectedItem()).getHues());
			
			if(dlg.getHues()!=null)
				((ICCProfile)this.rgbImageCombo.getSelectedItem()).setHues(dlg.getHues());
			return;
		}
		else if (o==this.rgbVectorBtn){
			dlg = new ICCPureHuesDialog(this,((ICCProfile)this.rgbVectorCombo.getSelectedItem()).getHues());
			
			if(dlg.getHues()!=null)
				((ICCProfile)this.rgbVectorCombo.getSelectedItem()).setHues(dlg.getHues());
			return;
		}
		else if (o==this.customImageBtn){
			dlg = new ICCPureHuesDialog(this,((ICCProfile)this.customImageCombo.getSelectedItem()).getHues());
			
			if(dlg.getHues()!=null)
				((ICCProfile)this.customImageCombo.getSelectedItem()).setHues(dlg.getHues());
			return;
		}
		else if (o==this.cmykImageCombo){
			// Picking browse asks for a file. The browse entry itself is never left selected,
			// because the combo returns to lastCMYKImageIndex.
			if (this.cmykImageCombo.getSelectedItem().equals(this.browseProfile)){
				if ((s=browseICC())!=null){
					p = new ICCProfile(s,false, null);
					
					// A new file goes just before browse and into the static list for later
					// dialogs. The index math points at the new item: with 5 items after
					// insertion, browse is at 4 and the new profile at 3.
					if (!comboContains(cmykImageCombo,p)){
						cmykImageCombo.insertItemAt(p, cmykImageCombo.getItemCount()-1);
						EditProfileDialog.addedCMYKImageProfiles.add(p);
						lastCMYKImageIndex = cmykImageCombo.getItemCount()-2;
					}
					else
						this.cmykImageCombo.setSelectedItem(p);
				}
				this.cmykImageCombo.setSelectedIndex(lastCMYKImageIndex);
			}
			else{
				// A real choice becomes the entry to return to after a later browse.
				lastCMYKImageIndex = cmykImageCombo.getSelectedIndex();
			}
			
			// The hue button follows the final selection, so it is disabled when the combo ends on
			// None.
			if (this.cmykImageCombo.getSelectedItem().equals(ICCProfile.NoProfile))
				cmykImageBtn.setEnabled(false);
			else
				cmykImageBtn.setEnabled(true);
			
			return;
		} else 	if (o==this.cmykVectorCombo){
			if (this.cmykVectorCombo.getSelectedItem().equals(this.browseProfile)){
				if ((s=browseICC())!=null){
					p = new ICCProfile(s,false, null);
					
					if (!comboContains(cmykVectorCombo,p)){
						cmykVectorCombo.insertItemAt(p, cmykVectorCombo.getItemCount()-1);
						EditProfileDialog.addedCMYKVectorProfiles.add(p);
						lastCMYKVectorIndex = cmykVectorCombo.getItemCount()-2;
					}
					else
						this.cmykVectorCombo.setSelectedItem(p);
				}
				this.cmykVectorCombo.setSelectedIndex(lastCMYKVectorIndex);
			}
			else{
				lastCMYKVectorIndex = cmykVectorCombo.getSelectedIndex();
			}
			
			if (this.cmykVectorCombo.getSelectedItem().equals(ICCProfile.NoProfile))
				cmykVectorBtn.setEnabled(false);
			else
				cmykVectorBtn.setEnabled(true);
			return;
		} else if (o==this.rgbImageCombo){
			if (this.rgbImageCombo.getSelectedItem().equals(this.browseProfile)){
				if ((s=browseICC())!=null){
					p = new ICCProfile(s,false, null);
					
					if (!comboContains(rgbImageCombo,p)){
						rgbImageCombo.insertItemAt(p, rgbImageCombo.getItemCount()-1);
						EditProfileDialog.addedRGBImageProfiles.add(p);
						lastRGBImageIndex = rgbImageCombo.getItemCount()-2;
					}
					else
						this.rgbImageCombo.setSelectedItem(p);
				}
				this.rgbImageCombo.setSelectedIndex(lastRGBImageIndex);
			}
			else{
				lastRGBImageIndex= rgbImageCombo.getSelectedIndex();
			}
			
			if (this.rgbImageCombo.getSelectedItem().equals(ICCProfile.NoProfile))
				rgbImageBtn.setEnabled(false);
			else
				rgbImageBtn.setEnabled(true);
			return;
		} else 	if (o==this.rgbVectorCombo){
			if (this.rgbVectorCombo.getSelectedItem().equals(this.browseProfile)){
				if ((s=browseICC())!=null){
					p = new ICCProfile(s,false, null);
					
					if (!comboContains(rgbVectorCombo,p)){
						rgbVectorCombo.insertItemAt(p, rgbVectorCombo.getItemCount()-1);
						EditProfileDialog.addedRGBVectorProfiles.add(p);
						lastRGBVectorIndex = rgbVectorCombo.getItemCount()-2;
					}
					else
						this.rgbVectorCombo.setSelectedItem(p);
				}
				this.rgbVectorCombo.setSelectedIndex(lastRGBVectorIndex);
			}
			else{
				lastRGBVectorIndex = rgbVectorCombo.getSelectedIndex();
			}
			
			if (this.rgbVectorCombo.getSelectedItem().equals(ICCProfile.NoProfile))
				rgbVectorBtn.setEnabled(false);
			else
				rgbVectorBtn.setEnabled(true);
			return;
		} else if (o==this.customImageCombo){
			if (this.customImageCombo.getSelectedItem().equals(this.browseProfile)){
				if ((s=browseICC())!=null){
					p = new ICCProfile(s,false, null);
					
					if (!comboContains(customImageCombo,p)){
						customImageCombo.insertItemAt(p, customImageCombo.getItemCount()-1);
						EditProfileDialog.addedCustomImageProfiles.add(p);
						lastCustomImageIndex = customImageCombo.getItemCount()-2;
					}
					else
						this.customImageCombo.setSelectedItem(p);
				}
				this.customImageCombo.setSelectedIndex(lastCustomImageIndex);
			}
			else{
				lastCustomImageIndex = customImageCombo.getSelectedIndex();
			}
			
			if (this.customImageCombo.getSelectedItem().equals(ICCProfile.NoProfile))
				customImageBtn.setEnabled(false);
			else
				customImageBtn.setEnabled(true);
			return;
		}
			
	}

	/**
	 * Linear equals scan over every combo entry, None and browse included. Browse handling uses it
	 * so the same file is not listed twice.
	 */
	private boolean comboContains(JComboBox<ICCProfile> c, Object o){
		for (int i=0, j = c.getItemCount();i<j;i++){
			if (c.getItemAt(i).equals(o))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Opens a file chooser starting in the onyx_home_dir property, or else "..". It returns the
	 * absolute path picked, or null when the user does not approve.
	 */
	private String browseICC(){
		String canon;
		JFileChooser fc;
		if ((canon=OnyxApp.getProperty("onyx_home_dir"))!=null){
			fc = new JFileChooser(canon);
		}
		else
			fc = new JFileChooser("..");
		
		fc.setFileFilter(new ICCFileFilter(this));
		// Removes the all-files choice, so the ICC filter cannot be switched off.
		fc.setAcceptAllFileFilterUsed(false);
		
		if (fc.showOpenDialog(this)==JFileChooser.APPROVE_OPTION){
			return fc.getSelectedFile().getAbsolutePath();
		}
		else
			return null;
	}
	
	/**
	 * Showing again resets saved, so an earlier OK does not count for the new showing. Hiding
	 * leaves the flag as set.
	 */
	public void setVisible(boolean visible){
		if (visible)
			this.saved = false;
		super.setVisible(visible);
	}

	/**
	 * True only if the last showing ended with OK.
	 */
	public boolean saved() {
		return this.saved;
	}
}
