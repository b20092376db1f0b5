/*
 * Modal Swing dialog that edits one print layer (a PassInfo): its name, the inks it prints, a flip
 * flag and a printing method, all packed into the layer's single int value. The constructor builds
 * the controls, turns the media's ink color space into a checklist whose entries each carry one
 * mask bit, and ends by showing the dialog. accept checks the name for a case-insensitive clash
 * with the other layers, then rebuilds the value from the controls and writes name and value back
 * into the same PassInfo. After the dialog closes, callers read okPressed() and getPassInfo(); the
 * latter also returns the layer created here when null was passed in.
 */
package onyx.mediamanager.controls;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import onyx.framework.color.colorspace.CMYColorSpace;
import onyx.framework.color.colorspace.CMYKBColorSpace;
import onyx.framework.color.colorspace.CMYKColorSpace;
import onyx.framework.color.colorspace.CMYKGBColorSpace;
import onyx.framework.color.colorspace.CMYKGColorSpace;
import onyx.framework.color.colorspace.CMYKOBColorSpace;
import onyx.framework.color.colorspace.CMYKOColorSpace;
import onyx.framework.color.colorspace.CMYKOGBColorSpace;
import onyx.framework.color.colorspace.CMYKOGColorSpace;
import onyx.framework.color.colorspace.CMYKORBColorSpace;
import onyx.framework.color.colorspace.CMYKORColorSpace;
import onyx.framework.color.colorspace.CMYKORGColorSpace;
import onyx.framework.color.colorspace.CMYKRBColorSpace;
import onyx.framework.color.colorspace.CMYKRColorSpace;
import onyx.framework.color.colorspace.CMYKRGBColorSpace;
import onyx.framework.color.colorspace.CMYKRGColorSpace;
import onyx.framework.color.colorspace.KColorSpace;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.colorspace.SpotColorSpace;
import onyx.framework.color.spotcolor.SpotDefinition;
import onyx.framework.controls.checkboxes.CheckboxList;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.printer.ColorInfo;
import onyx.printer.IMedia;
import onyx.printer.PassInfo;

@LanguageResourceKey("mediamanager/controls")
public class EditLayerDialog extends BasicDialog implements DialogListener {
	/**
	 * The layer being edited. accept and nothing else writes its ID and value, and it only does so
	 * after the name check passes.
	 */
	private PassInfo passInfo;
	/**
	 * Every layer, used to keep names unique ignoring case. It may contain passInfo itself, which
	 * accept skips by identity.
	 */
	private ArrayList<PassInfo> passInfoList;
	/**
	 * Checklist entries in display order. Entry i belongs to row i of colorList, and accept relies
	 * on that to map checked rows to mask bits.
	 */
	private Vector<ColorItem> colorItemList;
	/**
	 * Stays false on cancel, on a duplicate-name rejection, and when the constructor bails out
	 * because no colors were found.
	 */
	private boolean okPressed = false;
	private JTextField layerName;
	private JButton selectAllButton;
	private JButton deselectAllButton;
	private JCheckBox flipLayerButton;
	private CheckboxList colorList;
	private JComboBox<String> printingCombo;
	/**
	 * Bits of the original value that pass through editing unchanged. Only 0x08000000 is kept;
	 * flip, method and color bits are rebuilt by accept.
	 */
	private int marks;

	/**
	 * Lays out the controls, presets them from passInfo (or from a new layer when passInfo is
	 * null) and shows the dialog. If the media yields no colors, it shows an error and returns
	 * without ever displaying this dialog.
	 */
	public EditLayerDialog(Component parent, PassInfo passInfo, ArrayList<PassInfo> passInfoList, IMedia media) {
		super(parent, true);

		// Set the title
		setTitle(getString("edit_layer"));
		setIconsOnButtons(false);
		setResizable(true);

		setAcceptVisible(true);
		setCancelVisible(true);
		setDefaultButton(0);
		// With this off, closing is left to accept and cancel, so accept can reject a duplicate
		// name and keep the dialog open.
		setDisposeOnAction(false);
		setListener(this);

		this.passInfoList = passInfoList;

		// Picks the first free name for a new layer. With default text D, if D and "D 1" are both
		// taken, the loop tries D, then "D 1", then "D 2", and stops there. Names are compared
		// ignoring case.
		if (passInfo == null) {
			// Find a default layer name that is not used yet
			String default_name = getString("default_layer_id");
			boolean name_exists = true;

			String name = default_name;
			int num = 1;
			while (name_exists) {
				name_exists = false;
				Iterator<PassInfo> iter = passInfoList.iterator();
				while (iter.hasNext()) {
					PassInfo pi = iter.next();
					if (pi.getID().compareToIgnoreCase(name) == 0) {
						name_exists = true;
						break;
					}
				}
				if (name_exists) {
					// num only advances after a clash, so numbering starts at 1 and the bare
					// default name is tried first.
					name = new StringBuilder(default_name).append(" ").append(num++).toString();
				}
			}
			// 0x0c000000 is 0x08000000 | 0x04000000: the bit that marks will keep, plus the bit
			// accept sets when the first printing method stays selected.
			passInfo = new PassInfo("", 0x0c000000, name);
		}
		// Keep only the 0x08000000 flag of the existing value
		marks = (passInfo.getValue() & 0x08000000);
		this.passInfo = passInfo;

		// Create the dialog panel
		JPanel dialogPanel = new JPanel();
		dialogPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		dialogPanel.setLayout(new StackedBorderLayout());

		// Create the "layer name" label
		JLabel layerNameLbl = new JLabel(getString("layer_name_colon"));
		layerNameLbl.setAlignmentX(Component.LEFT_ALIGNMENT);

		// Create the "layer name" edit field
		layerName = new JTextField(passInfo.getID());
		JPanel nameRowPanel = new JPanel();
		nameRowPanel.setLayout(new BoxLayout(nameRowPanel, BoxLayout.X_AXIS));
		nameRowPanel.add(layerName);
		nameRowPanel.add(Box.createHorizontalGlue());

		// Create the "colors" label
		JLabel colorsLbl = new JLabel(getString("colors_colon"));
		colorsLbl.setAlignmentX(Component.LEFT_ALIGNMENT);

		// Create the colors panel
		JPanel colorsPanel = new JPanel();
		colorsPanel.setLayout(new StackedBorderLayout());
		colorsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		// Create the color list panel
		JPanel colorListPanel = new JPanel();
		colorListPanel.setLayout(new StackedBorderLayout());

		// Create the color list
		colorList = new CheckboxList();
		JScrollPane colorScroll = new JScrollPane(colorList);
		colorScroll.setPreferredSize(new Dimension(150, 180));
		colorListPanel.add(colorScroll, BorderLayout.CENTER);

		// Create a panel for to the right of the colors list
		JPanel colorButtonPanel = new JPanel();
		colorButtonPanel.setLayout(new BoxLayout(colorButtonPanel, BoxLayout.Y_AXIS));
		colorButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));

		// Create the "all colors" button
		selectAllButton = createButton(getString("select_all"));

		// Create the "no colors" button
		deselectAllButton = createButton(getString("deselect_all"));

		// Create the "flip layer" button
		flipLayerButton = new JCheckBox(getString("flip_layer"));
		flipLayerButton.addActionListener(this);
		// The flip box starts from the layer's flag. Its final state is read in accept, where it
		// becomes 0x01000000.
		flipLayerButton.setSelected(passInfo.isFlipped());

		// Use the same size for all three buttons
		Dimension flipButtonSize = selectAllButton.getPreferredSize();
		flipButtonSize.width = Math.max(flipButtonSize.width, deselectAllButton.getPreferredSize().width);
		flipButtonSize.width = Math.max(flipButtonSize.width, flipLayerButton.getPreferredSize().width);
		setButtonSize(selectAllButton, flipButtonSize);
		setButtonSize(deselectAllButton, flipButtonSize);
		setButtonSize(flipLayerButton, flipButtonSize);

		// Add the buttons
		colorButtonPanel.add(Box.createVerticalGlue());
		colorButtonPanel.add(selectAllButton);
		colorButtonPanel.add(Box.createVerticalStrut(10));
		colorButtonPanel.add(deselectAllButton);
		colorButtonPanel.add(Box.createVerticalGlue());
		colorButtonPanel.add(flipLayerButton);

		// Lay out the colors panel
		colorsPanel.add(colorListPanel, BorderLayout.CENTER);
		colorsPanel.add(colorButtonPanel, BorderLayout.EAST);

		// Create the "printing method" label
		JLabel printingLbl = new JLabel(getString("printing_method_colon"));
		printingLbl.setAlignmentX(Component.LEFT_ALIGNMENT);

		// Create the "printing method" combo
		printingCombo = new JComboBox<String>();
		printingCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
		printingCombo.addItem(getString("print_channels"));
		printingCombo.addItem(getString("fill_channels"));
		printingCombo.addItem(getString("staggered_fill"));
		// Select the printing method
		printingCombo.setSelectedIndex(0);
		// This is the reverse of accept's mapping. Cleared and filled gives index 1, filled alone
		// gives index 2, and anything else stays at index 0.
		if (passInfo.isCleared() && passInfo.isFilled()) {
			printingCombo.setSelectedIndex(1);
		} else if (passInfo.isFilled()) {
			printingCombo.setSelectedIndex(2);
		}

		// Lay out the main panel
		dialogPanel.add(layerNameLbl, BorderLayout.NORTH);
		dialogPanel.add(nameRowPanel, BorderLayout.NORTH);
		dialogPanel.add(Box.createVerticalStrut(15), BorderLayout.NORTH);
		dialogPanel.add(colorsLbl, BorderLayout.NORTH);
		dialogPanel.add(colorsPanel, BorderLayout.CENTER);
		dialogPanel.add(Box.createVerticalStrut(15), BorderLayout.SOUTH);
		dialogPanel.add(printingLbl, BorderLayout.SOUTH);
		dialogPanel.add(printingCombo, BorderLayout.SOUTH);

		// Configure the list of colors
		colorItemList = new Vector<ColorItem>();
		// Only OnxColorSpace instances produce entries. Any other ColorSpace leaves the list empty
		// and leads to the error path below.
		ColorSpace colorSpace = media.getInkConfig().getCompatibleColorSpace();
		if (colorSpace instanceof onyx.framework.color.colorspace.OnxColorSpace) {
			OnxColorSpace onxColorSpace = (OnxColorSpace) colorSpace;
			SpotColorSpace spotColorSpace = null;
			// A spot space is unwrapped to its backing space so the process inks are chosen from
			// that. The spot inks themselves are appended after the process inks further down.
			if (onxColorSpace instanceof SpotColorSpace) {
				spotColorSpace = (SpotColorSpace) onxColorSpace;
				onxColorSpace = (OnxColorSpace) ((SpotColorSpace) onxColorSpace).getBackingColorSpace();
			}
			// This is a separate if, outside the else-if chain below. A K-only space gets one
			// entry on bit 0x01.
			if (onxColorSpace instanceof KColorSpace) {
				colorItemList.add(new ColorItem("K", 0x01, ((passInfo.getValue() & 0x01) != 0)));
			}
			// In the CMY branch, C takes bit 0x01. In every CMYK-based branch, K takes 0x01, C, M
			// and Y take 0x02, 0x04 and 0x08, and the extra inks take 0x10, 0x20 and 0x40 in the
			// listed order. So the bits used depend on the color space, and K is listed after C, M
			// and Y even though its bit is lower. Each entry starts checked when its bit is set in
			// the current value.
			if (onxColorSpace instanceof CMYColorSpace) {
				colorItemList.add(new ColorItem("C", 0x01, ((passInfo.getValue() & 0x01) != 0)));
				colorItemList.add(new ColorItem("M", 0x02, ((passInfo.getValue() & 0x02) != 0)));
				colorItemList.add(new ColorItem("Y", 0x04, ((passInfo.getValue() & 0x04) != 0)));
			} else if (onxColorSpace instanceof CMYKColorSpace) {
				colorItemList.add(new ColorItem("C", 0x02, ((passInfo.getValue() & 0x02) != 0)));
				colorItemList.add(new ColorItem("M", 0x04, ((passInfo.getValue() & 0x04) != 0)));
				colorItemList.add(new ColorItem("Y", 0x08, ((passInfo.getValue() & 0x08) != 0)));
				colorItemList.add(new ColorItem("K", 0x01, ((passInfo.getValue() & 0x01) != 0)));
			} else if (onxColorSpace instanceof CMYKRColorSpace) {
				colorItemList.add(new ColorItem("C", 0x02, ((passInfo.getValue() & 0x02) != 0)));
				colorItemList.add(new ColorItem("M", 0x04, ((passInfo.getValue() & 0x04) != 0)));
				colorItemList.add(new ColorItem("Y", 0x08, ((passInfo.getValue() & 0x08) != 0)));
				colorItemList.add(new ColorItem("K", 0x01, ((passInfo.getValue() & 0x01) != 0)));
				colorItemList.add(new ColorItem("R", 0x10, ((passInfo.getValue() & 0x10) != 0)));
			} else if (onxColorSpace instanceof CMYKOColorSpace) {
				colorItemList.add(new ColorItem("C", 0x02, ((passInfo.getValue() & 0x02) != 0)));
				colorItemList.add(new ColorItem("M", 0x04, ((passInfo.getValue() & 0x04) != 0)));
				colorItemList.add(new ColorItem("Y", 0x08, ((passInfo.getValue() & 0x08) != 0)));
				colorItemList.add(new ColorItem("K", 0x01, ((passInfo.getValue() & 0x01) != 0)));
				colorItemList.add(new ColorItem("O", 0x10, ((passInfo.getValue() & 0x10) != 0)));
			} else if (onxColorSpace instanceof CMYKGColorSpace) {
				colorItemList.add(new ColorItem("C", 0x02, ((passInfo.getValue() & 0x02) != 0)));
				colorItemList.add(new ColorItem("M", 0x04, ((passInfo.getValue() & 0x04) != 0)));
				colorItemList.add(new ColorItem("Y", 0x08, ((passInfo.getValue() & 0x08) != 0)));
				colorItemList.add(new ColorItem("K", 0x01, ((passInfo.getValue() & 0x01) != 0)));
				colorItemList.add(new ColorItem("G", 0x10, ((passInfo.getValue() & 0x10) != 0)));
			} else if (onxColorSpace instanceof CMYKBColorSpace) {
				colorItemList.add(new ColorItem("C", 0x02, ((passInfo.getValue() & 0x02) != 0)));
				colorItemList.add(new ColorItem("M", 0x04, ((passInfo.getValue() & 0x04) != 0)));
				colorItemList.add(new ColorItem("Y", 0x08, ((passInfo.getValue() & 0x08) != 0)));
				colorItemList.add(new ColorItem("K", 0x01, ((passInfo.getValue() & 0x01) != 0)));
				colorItemList.add(new ColorItem("B", 0x10, ((passInfo.getValue() & 0x10) != 0)));
			} else if (onxColorSpace instanceof CMYKGBColorSpace) {
				colorItemList.add(new ColorItem("C", 0x02, ((passInfo.getValue() & 0x02) != 0)));
				colorItemList.add(new ColorItem("M", 0x04, ((passInfo.getValue() & 0x04) != 0)));
				colorItemList.add(new ColorItem("Y", 0x08, ((passInfo.getValue() & 0x08) != 0)));
				colorItemList.add(new ColorItem("K", 0x01, ((passInfo.getValue() & 0x01) != 0)));
				colorItemList.add(new ColorItem("G", 0x10, ((passInfo.getValue() & 0x10) != 0)));
				colorItemList.add(new ColorItem("B", 0x20, ((passInfo.getValue() & 0x20) != 0)));
			} else if (onxColorSpace instanceof CMYKOBColorSpace) {
				colorItemList.add(new ColorItem("C", 0x02, ((passInfo.getValue() & 0x02) != 0)));
				colorItemList.add(new ColorItem("M", 0x04, ((passInfo.getValue() & 0x04) != 0)));
				colorItemList.add(new ColorItem("Y", 0x08, ((passInfo.getValue() & 0x08) != 0)));
				colorItemList.add(new ColorItem("K", 0x01, ((passInfo.getValue() & 0x01) != 0)));
				colorItemList.add(new ColorItem("O", 0x10, ((passInfo.getValue() & 0x10) != 0)));
				colorItemList.add(new ColorItem("B", 0x20, ((passInfo.getValue() & 0x20) != 0)));
			} else if (onxColorSpace instanceof CMYKORColorSpace) {
				colorItemList.add(new ColorItem("C", 0x02, ((passInfo.getValue() & 0x02) != 0)));
				colorItemList.add(new ColorItem("M", 0x04, ((passInfo.getValue() & 0x04) != 0)));
				colorItemList.add(new ColorItem("Y", 0x08, ((passInfo.getValue() & 0x08) != 0)));
				colorItemList.add(new ColorItem("K", 0x01, ((passInfo.getValue() & 0x01) != 0)));
				colorItemList.add(new ColorItem("O", 0x10, ((passInfo.getValue() & 0x10) != 0)));
				colorItemList.add(new ColorItem("R", 0x20, ((passInfo.getValue() & 0x20) != 0)));
			} else if (onxColorSpace instanceof CMYKOGColorSpace) {
				colorItemList.add(new ColorItem("C", 0x02, ((passInfo.getValue() & 0x02) != 0)));
				colorItemList.add(new ColorItem("M", 0x04, ((passInfo.getValue() & 0x04) != 0)));
				colorItemList.add(new ColorItem("Y", 0x08, ((passInfo.getValue() & 0x08) != 0)));
				colorItemList.add(new ColorItem("K", 0x01, ((passInfo.getValue() & 0x01) != 0)));
				colorItemList.add(new ColorItem("O", 0x10, ((passInfo.getValue() & 0x10) != 0)));
				colorItemList.add(new ColorItem("G", 0x20, ((passInfo.getValue() & 0x20) != 0)));
			} else if (onxColorSpace instanceof CMYKRBColorSpace) {
				colorItemList.add(new ColorItem("C", 0x02, ((passInfo.getValue() & 0x02) != 0)));
				colorItemList.add(new ColorItem("M", 0x04, ((passInfo.getValue() & 0x04) != 0)));
				colorItemList.add(new ColorItem("Y", 0x08, ((passInfo.getValue() & 0x08) != 0)));
				colorItemList.add(new ColorItem("K", 0x01, ((passInfo.getValue() & 0x01) != 0)));
				colorItemList.add(new ColorItem("R", 0x10, ((passInfo.getValue() & 0x10) != 0)));
				colorItemList.add(new ColorItem("B", 0x20, ((passInfo.getValue() & 0x20) != 0)));
			} else if (onxColorSpace instanceof CMYKRGColorSpace) {
				colorItemList.add(new ColorItem("C", 0x02, ((passInfo.getValue() & 0x02) != 0)));
				colorItemList.add(new ColorItem("M", 0x04, ((passInfo.getValue() & 0x04) != 0)));
				colorItemList.add(new ColorItem("Y", 0x08, ((passInfo.getValue() & 0x08) != 0)));
				colorItemList.add(new ColorItem("K", 0x01, ((passInfo.getValue() & 0x01) != 0)));
				colorItemList.add(new ColorItem("R", 0x10, ((passInfo.getValue() & 0x10) != 0)));
				colorItemList.add(new ColorItem("G", 0x20, ((passInfo.getValue() & 0x20) != 0)));
			} else if (onxColorSpace instanceof CMYKOGBColorSpace) {
				colorItemList.add(new ColorItem("C", 0x02, ((passInfo.getValue() & 0x02) != 0)));
				colorItemList.add(new ColorItem("M", 0x04, ((passInfo.getValue() & 0x04) != 0)));
				colorItemList.add(new ColorItem("Y", 0x08, ((passInfo.getValue() & 0x08) != 0)));
				colorItemList.add(new ColorItem("K", 0x01, ((passInfo.getValue() & 0x01) != 0)));
				colorItemList.add(new ColorItem("O", 0x10, ((passInfo.getValue() & 0x10) != 0)));
				colorItemList.add(new ColorItem("G", 0x20, ((passInfo.getValue() & 0x20) != 0)));
				colorItemList.add(new ColorItem("B", 0x40, ((passInfo.getValue() & 0x40) != 0)));
			} else if (onxColorSpace instanceof CMYKRGBColorSpace) {
				colorItemList.add(new ColorItem("C", 0x02, ((passInfo.getValue() & 0x02) != 0)));
				colorItemList.add(new ColorItem("M", 0x04, ((passInfo.getValue() & 0x04) != 0)));
				colorItemList.add(new ColorItem("Y", 0x08, ((passInfo.getValue() & 0x08) != 0)));
				colorItemList.add(new ColorItem("K", 0x01, ((passInfo.getValue() & 0x01) != 0)));
				colorItemList.add(new ColorItem("R", 0x10, ((passInfo.getValue() & 0x10) != 0)));
				colorItemList.add(new ColorItem("G", 0x20, ((passInfo.getValue() & 0x20) != 0)));
				colorItemList.add(new ColorItem("B", 0x40, ((passInfo.getValue() & 0x40) != 0)));
			} else if (onxColorSpace instanceof CMYKORBColorSpace) {
				colorItemList.add(new ColorItem("C", 0x02, ((passInfo.getValue() & 0x02) != 0)));
				colorItemList.add(new ColorItem("M", 0x04, ((passInfo.getValue() & 0x04) != 0)));
				colorItemList.add(new ColorItem("Y", 0x08, ((passInfo.getValue() & 0x08) != 0)));
				colorItemList.add(new ColorItem("K", 0x01, ((passInfo.getValue() & 0x01) != 0)));
				colorItemList.add(new ColorItem("O", 0x10, ((passInfo.getValue() & 0x10) != 0)));
				colorItemList.add(new ColorItem("R", 0x20, ((passInfo.getValue() & 0x20) != 0)));
				colorItemList.add(new ColorItem("B", 0x40, ((passInfo.getValue() & 0x40) != 0)));
			} else if (onxColorSpace instanceof CMYKORGColorSpace) {
				colorItemList.add(new ColorItem("C", 0x02, ((passInfo.getValue() & 0x02) != 0)));
				colorItemList.add(new ColorItem("M", 0x04, ((passInfo.getValue() & 0x04) != 0)));
				colorItemList.add(new ColorItem("Y", 0x08, ((passInfo.getValue() & 0x08) != 0)));
				colorItemList.add(new ColorItem("K", 0x01, ((passInfo.getValue() & 0x01) != 0)));
				colorItemList.add(new ColorItem("O", 0x10, ((passInfo.getValue() & 0x10) != 0)));
				colorItemList.add(new ColorItem("R", 0x20, ((passInfo.getValue() & 0x20) != 0)));
				colorItemList.add(new ColorItem("G", 0x40, ((passInfo.getValue() & 0x40) != 0)));
			}
			// Each process branch fills bits 0x01 upward with no gaps, so 1 << size is the next
			// free bit. Example: CMYKRGB holds 7 entries on 0x01 to 0x40, so the first spot gets
			// 0x80 and the second 0x100. The spot count is the smaller of the space's count and
			// the media's count, and no spots are added when ColorInfo is null or that minimum is
			// 0.
			if (spotColorSpace != null) {
				// Add spot colors to the list
				int num_spot_colors = spotColorSpace.getNumSpotColors();
				ColorInfo colorInfo = media.getColorInfo();
				int num = 0;
				// num is assigned inside the condition, so the loop below runs over the capped
				// count.
				if (colorInfo != null && (num = Math.min(num_spot_colors, colorInfo.getNumSpotColors())) > 0) {
					ArrayList<SpotDefinition> spot_defs = colorInfo.getSpotDefinitions();
					for (int i = 0; i < num; i++) {
						SpotDefinition def = spot_defs.get(i);
						int spotMask = 1 << colorItemList.size();
						colorItemList.add(new ColorItem(def.getName(), spotMask, ((passInfo.getValue() & spotMask) != 0)));
					}
				}
			}
		}

		// Returning here skips setView and setVisible, so the dialog is never shown, okPressed
		// stays false and passInfo is left untouched.
		if (colorItemList.size() == 0) {
			MessageDialog errorDialog = new MessageDialog(getString("edit_layer_error"), "", MessageDialog.ERROR_MESSAGE, true, false);
			errorDialog.setVisible(true);
			return;
		}
		// indexOf finds each item at its own row because ColorItem keeps Object's identity equals.
		// Each row's checkbox is then set from the item's initial state.
		colorList.setListData(colorItemList);
		Iterator<ColorItem> iter = colorItemList.iterator();
		while (iter.hasNext()) {
			ColorItem colorItem = iter.next();
			colorList.setChecked(colorItemList.indexOf(colorItem), colorItem.isChecked());
		}

		// Set the view and display
		setView(dialogPanel);
		setVisible(true);
	}

	/**
	 * Returns the object passed to the constructor, or the new default layer when null was passed.
	 * Its fields change only if accept got past the name check.
	 */
	public PassInfo getPassInfo() {
		return passInfo;
	}

	/**
	 * Reports whether accept finished: it is true only once the name check passed and the value
	 * was written.
	 */
	public boolean okPressed() {
		return okPressed;
	}

	/**
	 * Returns the localized string based on the class name and key passed.
	 */
	private String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(getClass(), key);
	}

	/**
	 * The button's action events go to this dialog's actionPerformed.
	 */
	private JButton createButton(String buttonTitle) {
		JButton button = new JButton(buttonTitle);
		button.addActionListener(this);
		return button;
	}

	/**
	 * All four sizes are set because a vertical BoxLayout honors minimum and maximum sizes, and
	 * the preferred size alone would not stop it resizing the button.
	 */
	private void setButtonSize(AbstractButton button, Dimension size) {
		button.setPreferredSize(size);
		button.setSize(size);
		button.setMaximumSize(size);
		button.setMinimumSize(size);
	}

	/**
	 * Select-all and deselect-all change only the checklist and return early, so they never reach
	 * BasicDialog's own handling. updateUI makes the list repaint the new check states. Every
	 * other source, including the flip checkbox, is passed on to BasicDialog.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == selectAllButton) {
			for (int i = 0; i < colorList.getRowCount(); i++) {
				colorList.setChecked(i, true);
			}
			colorList.updateUI();
			return;
		} else if (e.getSource() == deselectAllButton) {
			for (int i = 0; i < colorList.getRowCount(); i++) {
				colorList.setChecked(i, false);
			}
			colorList.updateUI();
			return;
		}

		super.actionPerformed(e);
	}

	/**
	 * Runs when the dialog's accept action is taken. If the name clashes, it returns early and
	 * leaves the dialog open. Otherwise it builds the new value, stores name and value into
	 * passInfo, sets okPressed and disposes.
	 */
	public void accept() {
		String name = layerName.getText();
		boolean name_exists = false;
		Iterator<PassInfo> iter = passInfoList.iterator();
		while (iter.hasNext()) {
			PassInfo pi = iter.next();
			// The identity test skips the layer being edited, so changing only the letter case of
			// its own name is allowed.
			if (pi != passInfo && pi.getID().compareToIgnoreCase(name) == 0) {
				name_exists = true;
			}
		}
		// After the error message, the field's text is selected and focused so the user can
		// retype. Nothing is written and the dialog stays open.
		if (name_exists) {
			MessageDialog errorDialog = new MessageDialog(getString("duplicate_layer_name"), null, MessageDialog.ERROR_MESSAGE, true, false);
			errorDialog.setVisible(true);
			layerName.selectAll();
			layerName.grabFocus();
			return;
		}

		okPressed = true;
		// Worked example: with marks 0x08000000, flip on, method index 1 and C and K checked in
		// CMYK, the value is 0x08000000 | 0x01000000 | 0x06000000 | 0x02 | 0x01 = 0x0F000003.
		int layerMarks = marks;
		if (flipLayerButton.isSelected()) {
			layerMarks |= 0x01000000;
		}
		if (printingCombo.getSelectedIndex() == 0) {
			layerMarks |= 0x04000000;
		} else if (printingCombo.getSelectedIndex() == 1) {
			// The second method sets both method bits, 0x04000000 from the first and 0x02000000
			// from the third.
			layerMarks |= 0x06000000;
		} else if (printingCombo.getSelectedIndex() == 2) {
			layerMarks |= 0x02000000;
		}
		// Row i maps to colorItemList.get(i) because the list was filled from that vector in the
		// same order. Check states are read from colorList, not from ColorItem.
		for (int i = 0; i < colorList.getRowCount(); i++) {
			if (colorList.isChecked(i)) {
				layerMarks |= colorItemList.get(i).getMask();
			}
		}
		// This writes into the caller's own PassInfo object rather than a copy.
		passInfo.setID(name);
		passInfo.setValue(layerMarks);
		dispose();
	}

	/**
	 * Closes without touching passInfo, so okPressed stays false.
	 */
	public void cancel() {
		dispose();
	}

	public void help() {
	}

	/**
	 * One checklist entry: a display name returned by toString, a single mask bit, and whether
	 * that bit was set when the dialog opened.
	 */
	class ColorItem {
		private String color;
		private int mask;
		/**
		 * This records only the starting state. Later clicks change colorList and not this field.
		 */
		private boolean checked;

		public ColorItem(String color, int mask, boolean checked) {
			super();
			this.color = color;
			this.mask = mask;
			this.checked = checked;
		}

		/**
		 * Returns the color name
		 */
		public String toString() {
			return color;
		}

		/**
		 * Returns the layer mask bit of this color.
		 */
		public int getMask() {
			return mask;
		}

		/**
		 * Returns the checkstate of the color.
		 */
		public boolean isChecked() {
			return checked;
		}
	}
}
