/*
 * Builds ordered lists of status panel entries that describe a printer mode or a media, one entry
 * per level: media group, media and, for a mode, the mode itself. Each entry holds a label with a
 * fixed icon, the item's name and a tooltip made from a localized prefix followed by that name.
 * When a label is painted narrower than its preferred width, it cuts its text down to fit and ends
 * it with an ellipsis.
 */
package onyx.mediamanager.utils;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.printer.IMedia;
import onyx.printer.IMode;

/*
 * panel creator
 * 
 */
@LanguageResourceKey("mediamanager/utils")
public class StatusPanelCreator
{
	/*
	 * create status panels of job mode form
	 */
	public static ArrayList<StatusPanelEntry> createStatusPanels(IMode mode)
	{
		// A null mode gives null, not an empty list.
		if (mode != null)
		{
			ArrayList<StatusPanelEntry> statusPanels = null;	
			StatusPanelEntry statusPanel = null;
			EllipsesLabel mediaGroupLabel = null;
			EllipsesLabel mediaLabel = null;
			EllipsesLabel modeLabel = null;
			ImageIcon mediaGroupImage = null;
			ImageIcon mediaImage = null;
			ImageIcon modeImage = null;

			mediaGroupImage = ImageUtil.createImageIcon(StatusPanelCreator.class, "images/mediagroup.png");
			// The media group is reached through the mode's media, so the mode's media and its
			// group supply these names.
			mediaGroupLabel = new EllipsesLabel(mode.getMedia().getMediaGroup().getName(), mediaGroupImage, SwingConstants.LEFT);
			mediaGroupLabel.setToolTipText(getString("media_group_colon") + " " + mode.getMedia().getMediaGroup().getName());

			mediaImage = ImageUtil.createImageIcon(StatusPanelCreator.class, "images/media.png");
			mediaLabel = new EllipsesLabel(mode.getMedia().getName(), mediaImage, SwingConstants.LEFT);
			mediaLabel.setToolTipText(getString("media_colon") + " " + mode.getMedia().getName());
			
			modeImage = ImageUtil.createImageIcon(StatusPanelCreator.class, "images/mode.png");
			modeLabel = new EllipsesLabel(mode.getName(), modeImage, SwingConstants.LEFT);
			modeLabel.setToolTipText(getString("mode_colon")+ " " + mode.getName());

			// Entries are added from the broadest level to the narrowest: media group, media,
			// mode.
			statusPanels = new ArrayList<StatusPanelEntry>();
			statusPanel = new StatusPanelEntry(mediaGroupLabel);
			statusPanels.add(statusPanel);
			statusPanel = new StatusPanelEntry(mediaLabel);
			statusPanels.add(statusPanel);
			statusPanel = new StatusPanelEntry(modeLabel);
			statusPanels.add(statusPanel);

			return statusPanels;
		}
		
		return null;
	}

	/*
	 * create status panels of job media form
	 */
	public static ArrayList<StatusPanelEntry> createStatusPanels(IMedia media)
	{
		// A null media gives null; otherwise the list holds two entries, media group then media.
		if (media != null)
		{
			ArrayList<StatusPanelEntry> statusPanels = null;	
			StatusPanelEntry statusPanel = null;
			EllipsesLabel mediaGroupLabel = null;
			EllipsesLabel mediaLabel = null;
			ImageIcon mediaGroupImage = null;
			ImageIcon mediaImage = null;

			mediaGroupImage = ImageUtil.createImageIcon(StatusPanelCreator.class, "images/mediagroup.png");
			mediaGroupLabel = new EllipsesLabel(media.getMediaGroup().getName(), mediaGroupImage, SwingConstants.LEFT);
			mediaGroupLabel.setToolTipText(getString("media_group_colon") + " " + media.getMediaGroup().getName());

			mediaImage = ImageUtil.createImageIcon(StatusPanelCreator.class, "images/media.png");
			mediaLabel = new EllipsesLabel(media.getName(), mediaImage, SwingConstants.LEFT);
			mediaLabel.setToolTipText(getString("media_colon") + " " + media.getName());
			
			statusPanels = new ArrayList<StatusPanelEntry>();
			statusPanel = new StatusPanelEntry(mediaGroupLabel);
			statusPanels.add(statusPanel);
			statusPanel = new StatusPanelEntry(mediaLabel);
			statusPanels.add(statusPanel);

			return statusPanels;
		}
		
		return null;
	}
	
	/*
	 * Get localized string
	 */
	private static String getString(String key)
	{
		// The key is looked up for this class through the shared provider instance.
		return ResourceProvider.Factory.getInstance().getString(StatusPanelCreator.class, key);
	}

	/*
	 * Ellipsis label
	 * 
	 */
	static class EllipsesLabel extends javax.swing.JLabel 
	{
		private static final long serialVersionUID = -6322533776762882158L;

		/*
		 * Constructor
		 */
		public EllipsesLabel(String text,Icon icon,int alignment)
		{
			super(text, icon, alignment);
		}

		/*
		 * Override paint method
		 */
		@Override
		public void paint(Graphics g) 
		{
			Graphics2D g2d = (Graphics2D) g;
			// The preferred size is the label's full unclipped size, and the visible width is the
			// room it actually has.
			Dimension size = getPreferredSize();
			int widthAllowed = (int) getVisibleRect().width;

			// Skip ellipses if unnecessary
			if (size.getWidth() <= widthAllowed) 
			{
				super.paint(g);
				return;
			}

			// The icon must be an ImageIcon or null for this cast to work, because its image is
			// drawn directly further down.
			ImageIcon icon = (ImageIcon) getIcon();
			Insets insets = new Insets(0, 0, 0, 0);
			String text = getText();            
			Rectangle paintIconR = new Rectangle();
			Rectangle paintTextR = new Rectangle();
			Rectangle paintViewR = new Rectangle();
			paintViewR.x = insets.left;
			paintViewR.y = insets.top;
			// With zero insets, the layout area is the full preferred size, so text is never
			// clipped by the layout itself; the fit test below checks against the visible width
			// instead.
			paintViewR.width = size.width - (insets.left + insets.right);
			paintViewR.height = size.height - (insets.top + insets.bottom);

			boolean done = false;
			int chars = 0;       
			FontMetrics fm = g2d.getFontMetrics();

			// Cut the text, removing one character at a time, until it fits.
			while (! done) 
			{
				// Each pass lays out the current candidate text again and refills the text and
				// icon rectangles.
				javax.swing.SwingUtilities.layoutCompoundLabel(this,
						fm, 
						text, 
						icon,
						getVerticalAlignment(),
						getHorizontalAlignment(),
						getVerticalTextPosition(),
						getHorizontalTextPosition(),
						paintViewR,
						paintIconR,
						paintTextR,
						getIconTextGap());

				// The fit must be strictly narrower than the room; with 100 pixels visible, 80 of
				// text, a 16-pixel icon and a 4-pixel gap sum to 100, so one more character is
				// dropped.
				if ((paintTextR.width + paintIconR.width + insets.left 
						+ insets.right + getIconTextGap()) < widthAllowed)
					done=true;
				else 
				{
					// Still too wide, drop one more character
					chars++;
					// Once only one character would remain, the text becomes just the ellipsis.
					// For a five character text, tries are "abcd...", "abc...", "ab...", then "...".
					if (chars >= this.getText().length() - 1) 
					{
						done=true;
						text = "...";
					}
					else 
					{
						// The text is rebuilt from the full original each pass, dropping chars
						// characters before adding the ellipsis.
						text = this.getText().substring(0, this.getText().length() - chars) + "...";
					}
				}
			}

			// This path never calls the default paint, so only the text and the icon are drawn.
			g.setColor(getForeground());

			// With no icon, the text is moved down by half the font size.
			if (icon==null)
				paintTextR.y += g.getFont().getSize()/2;

			// drawString places text by its baseline, so the font size is added to the top of the
			// text rectangle to bring the baseline down.
			g2d.drawString(text, paintTextR.x, paintTextR.y + g.getFont().getSize());

			if (icon!=null) 
			{
				// The icon is drawn at the position the last layout pass gave it.
				g.drawImage(icon.getImage(), paintIconR.x, paintIconR.y, null);
			}
		}
	}
}
