/*
 * Builds a scrollable summary of one library item, stacking a header bar for its printer, media
 * group, media, mode and mode data, down to the level of the item passed in. Each public setter
 * walks up from the given item to its parents and fills a fresh two-column MigLayout panel section
 * by section, with 10-pixel spacer rows between sections. It then swaps that panel into the shared
 * mainPanel, so only the latest selection is shown. Property rows come from the detail classes as
 * ordered name-to-component maps. When edits are allowed, the media, mode and mode data headers
 * carry a settings button that passes the item back to the IMediaEditor.
 */
package onyx.mediamanager.detailsui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.utils.IMediaEditor;
import onyx.printer.CMSType;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;
import onyx.printer.modedata.ICCModeData;
import onyx.printer.modedata.ICCRevisedModeData;

/**
 * Shows information about the media, media group, modes and mode data in the library
 */
@LanguageResourceKey("mediamanager/detailsui")
public class MediaLibraryDetailsUI extends JComponent {
	private static final long serialVersionUID = -1615370496074391756L;
	private Color backgroundColor;
	private JPanel mainPanel;
	/**
	 * Receives edit requests from the header buttons; it is only called when a button is clicked,
	 * not while building the panel.
	 */
	IMediaEditor editor;
	/**
	 * Whether the edit buttons are shown in the section headers
	 */
	private boolean allowEdits;

	/**
	 * Create an instance of the details panel
	 */
	public MediaLibraryDetailsUI(IMediaEditor editor, boolean allowEdits) {
		this.editor = editor;
		this.allowEdits = allowEdits;
		setLayout(new StackedBorderLayout());
		// Each colour channel is moved 60% of the way toward 255, which gives a lighter tint of
		// the desktop colour for header backgrounds. For example, r=100 gives an offset of
		// (int)(155*0.6)=93, so r becomes 193. The result never exceeds 255 because the offset is
		// at most 255-r.
		Color c = Customizer.getInstance().getColor("desktop_color");
		int r = c.getRed();
		int g = c.getGreen();
		int b = c.getBlue();
		int offset = (int) ((255 - r) * 0.6);
		r += offset;
		offset = (int) ((255 - g) * 0.6);
		g += offset;
		offset = (int) ((255 - b) * 0.6);
		b += offset;
		backgroundColor = new Color(r, g, b);
		mainPanel = new JPanel();
		mainPanel.setLayout(new StackedBorderLayout());
		// mainPanel is wrapped in a scroll pane so that long property lists stay reachable.
		// Setting the border to null removes the scroll pane's frame.
		JScrollPane scroll = new JScrollPane(mainPanel);
		scroll.setBorder(null);
		this.add(scroll);
	}

	/**
	 * Set the media group that should be displayed in the details panel
	 * 
	 * @param mediaGroup
	 *            media group to be displayed
	 */
	public void setMediaGroup(IMediaGroup mediaGroup) {
		JPanel panel = new JPanel();
		// Two columns: the property name column, then a growing value column 20 pixels to its
		// right. "insets 0" lets the headers sit flush with the panel edges.
		panel.setLayout(new MigLayout("insets 0", "[]20[grow]", "[]"));
		getPrinterDetails(mediaGroup.getPrinter(), panel);
		// An empty panel with a fixed 10-pixel height fills a row as a spacer; "wrap" ends that
		// row before the next section starts.
		panel.add(new JPanel(), "height 10!, wrap");
		getMediaGroupDetails(mediaGroup, panel);
		// The old content is removed only after the new panel is fully built. validate and repaint
		// are needed because the children of a visible container have changed.
		mainPanel.removeAll();
		mainPanel.add(panel, BorderLayout.NORTH);
		mainPanel.validate();
		mainPanel.repaint();
	}

	/**
	 * Set the media that should be displayed in the details panel
	 * 
	 * @param media
	 *            media to be displayed
	 */
	public void setMedia(IMedia media) {
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("insets 0", "[]20[grow]", "[]"));
		getPrinterDetails(media.getMediaGroup().getPrinter(), panel);
		panel.add(new JPanel(), "height 10!, wrap");
		getMediaGroupDetails(media.getMediaGroup(), panel);
		panel.add(new JPanel(), "height 10!, wrap");
		getMediaDetails(media, panel);
		mainPanel.removeAll();
		mainPanel.add(panel, BorderLayout.NORTH);
		mainPanel.validate();
		mainPanel.repaint();
	}

	/**
	 * Set the mode that should be displayed in the details panel
	 * 
	 * @param mode
	 *            mode to be displayed
	 */
	public void setMode(IMode mode) {

		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("insets 0", "[]20[grow]", "[]"));
		getPrinterDetails(mode.getMedia().getMediaGroup().getPrinter(), panel);
		panel.add(new JPanel(), "height 10!, wrap");
		getMediaGroupDetails(mode.getMedia().getMediaGroup(), panel);
		panel.add(new JPanel(), "height 10!, wrap");
		getMediaDetails(mode.getMedia(), panel);
		panel.add(new JPanel(), "height 10!, wrap");
		getModeDetails(mode, panel);
		mainPanel.removeAll();
		mainPanel.add(panel, BorderLayout.NORTH);
		mainPanel.validate();
		mainPanel.repaint();
	}

	/**
	 * Set the mode data that should be displayed in the details panel
	 * 
	 * @param modeData
	 *            mode data to be displayed
	 */
	public void setModeData(IModeData modeData) {
		JPanel panel = new JPanel();
		// Unlike the other setters, this panel is given a "[grow]" row constraint.
		panel.setLayout(new MigLayout("insets 0", "[]20[grow]", "[grow]"));
		getPrinterDetails(modeData.getMode().getMedia().getMediaGroup().getPrinter(), panel);
		panel.add(new JPanel(), "height 10!, wrap");
		getMediaGroupDetails(modeData.getMode().getMedia().getMediaGroup(), panel);
		panel.add(new JPanel(), "height 10!, wrap");
		getMediaDetails(modeData.getMode().getMedia(), panel);
		panel.add(new JPanel(), "height 10!, wrap");
		getModeDetails(modeData.getMode(), panel);
		panel.add(new JPanel(), "height 10!, wrap");
		getModeDataDetails(modeData, panel);
		mainPanel.removeAll();
		mainPanel.add(panel, BorderLayout.NORTH);
		mainPanel.validate();
		mainPanel.repaint();
	}

	/**
	 * Clear the details panel; i.e. removed any details about library items that were previously displayed
	 */
	public void clear() {
		// Leaves the scroll pane and mainPanel in place, so a later setter call can fill them
		// again.
		mainPanel.removeAll();
		mainPanel.validate();
		mainPanel.repaint();
	}

	private void getPrinterDetails(IPrinter printer, JPanel panel) {

		// The printer header spans both columns and gets no edit button.
		panel.add(createHeaderPanel(DetailsUtils.getString("printer_colon") + " " + printer.getName(), null), "span 2, growx, wrap");

	}

	private void getMediaGroupDetails(IMediaGroup mediaGroup, JPanel panel) {

		panel.add(createHeaderPanel(DetailsUtils.getString("media_group_colon") + " " + mediaGroup.getName(), null), "span 2, growx, wrap");

	}

	private void getMediaDetails(IMedia media, JPanel panel) {
		// The map is a LinkedHashMap, so the order in which MediaDetails inserts properties is the
		// order of the rows.
		LinkedHashMap<String, JComponent> mediaPropertyDetails = new MediaDetails(media).getPropertyDetails();
		JButton editButton = createConfigureButton(DetailsUtils.getString("edit_media"));
		editButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The listener captures this media, so a click edits the item that was shown when
				// the panel was built, even if the selection changes later.
				editor.editMedia(media);
			}

		});
		// The button is always created but is only placed in the header when allowEdits is true.
		panel.add(createHeaderPanel(DetailsUtils.getString("media_colon") + " " + media.getName(), allowEdits ? editButton : null), "span 2, growx, wrap");

		if (mediaPropertyDetails != null && mediaPropertyDetails.size() > 0) {
			Set<String> propertiesSet = mediaPropertyDetails.keySet();
			// Each property adds a name label, indented 10 pixels, in the first column and its
			// value component in the second column, then wraps to a new row.
			for (String propertyName : propertiesSet) {
				JComponent value = mediaPropertyDetails.get(propertyName);
				panel.add(new JLabel(propertyName), "gapx 10");
				panel.add(value, "wrap");
			}
		}
	}

	private void getModeDetails(IMode mode, JPanel panel) {
		LinkedHashMap<String, JComponent> modePropertyDetails = new ModeDetails(mode).getPropertyDetails();
		JButton editButton = createConfigureButton(DetailsUtils.getString("edit_mode"));
		editButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				editor.editMode(mode);
			}
		});
		panel.add(createHeaderPanel(DetailsUtils.getString("mode_colon") + " " + mode.getName(), allowEdits ? editButton : null), "span 2, growx, wrap");
		if (modePropertyDetails != null && modePropertyDetails.size() > 0) {
			Set<String> propertiesSet = modePropertyDetails.keySet();
			for (String propertyName : propertiesSet) {
				JComponent value = modePropertyDetails.get(propertyName);
				panel.add(new JLabel(propertyName), "gapx 10");
				panel.add(value, "wrap");
			}
		}
	}

	private void getModeDataDetails(IModeData modeData, JPanel panel) {
		LinkedHashMap<String, JComponent> modeDataPropertyDetails = new ModeDataDetails(modeData).getPropertyDetails();

		// Type-specific rows are appended after the base name and default rows. With putAll, a
		// repeated key replaces the value but keeps its original position. Types other than these
		// four show only the base rows.
		if (modeData.getType().equals(CMSType.ICC)) {
			LinkedHashMap<String, JComponent> iccModeDataPropertyDetails = new ICCModeDataDetails((ICCModeData) modeData).getPropertyDetails();
			modeDataPropertyDetails.putAll(iccModeDataPropertyDetails);
		} else if (modeData.getType().equals(CMSType.ICC2STEP)) {
			LinkedHashMap<String, JComponent> iccModeDataPropertyDetails = new ICCRevisedModeDataDetails((ICCRevisedModeData) modeData).getPropertyDetails();
			modeDataPropertyDetails.putAll(iccModeDataPropertyDetails);
		} else if (modeData.getType().equals(CMSType.INKRESTRICTION)) {
			LinkedHashMap<String, JComponent> iccModeDataPropertyDetails = new InkRestrictionsModeDataDetails(modeData).getPropertyDetails();
			modeDataPropertyDetails.putAll(iccModeDataPropertyDetails);
		} else if (modeData.getType().equals(CMSType.INKLIMIT)) {
			LinkedHashMap<String, JComponent> iccModeDataPropertyDetails = new InkLimitModeDataDetails(modeData).getPropertyDetails();
			modeDataPropertyDetails.putAll(iccModeDataPropertyDetails);
		}

		JButton editButton = createConfigureButton(DetailsUtils.getString("edit_mode_data"));
		editButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The editor is given the owning mode and the CMS type rather than the mode data
				// object itself.
				editor.editModeData(modeData.getMode(), modeData.getType());
			}

		});
		// The mode data header shows the CMS type's display name, not the item's name.
		panel.add(createHeaderPanel(modeData.getType().getDisplayName(), allowEdits ? editButton : null), "span 2, growx, wrap");

		if (modeDataPropertyDetails != null && modeDataPropertyDetails.size() > 0) {
			Set<String> propertiesSet = modeDataPropertyDetails.keySet();
			for (String propertyName : propertiesSet) {
				JComponent value = modeDataPropertyDetails.get(propertyName);
				panel.add(new JLabel(propertyName), "gapx 10");
				panel.add(value, "wrap");
			}
		}

	}

	/**
	 * Produces a tinted bar with 4-pixel vertical and 10-pixel horizontal padding, the text on the
	 * left and the optional button on the right. Passing null for editButton leaves the right side
	 * empty.
	 */
	private JPanel createHeaderPanel(String text, JButton editButton) {
		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new StackedBorderLayout());
		headerPanel.setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
		headerPanel.setBackground(backgroundColor);
		headerPanel.add(new JLabel(text), BorderLayout.WEST);
		if (editButton != null) {
			headerPanel.add(editButton, BorderLayout.EAST);
		}
		return headerPanel;
	}

	private JButton createConfigureButton(String tooltip) {
		// The icons are loaded relative to this class's package. Because the content area, border
		// and focus ring are not painted, only the icon is visible, and it swaps to the pressed
		// image while the button is held down.
		JButton button = new JButton(ImageUtil.createImageIcon(this.getClass(), "images/setup.png"));
		button.setPressedIcon(ImageUtil.createImageIcon(this.getClass(), "images/setupPressed.png"));
		button.setContentAreaFilled(false);
		button.setBorderPainted(false);
		button.setFocusPainted(false);
		button.setBorder(BorderFactory.createEmptyBorder());
		button.setToolTipText(tooltip);
		return button;
	}

}
