package onyx.mediamanager.media;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import onyx.framework.utils.ImageUtil;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;

/**
 * Draws the nodes of the media library tree: media groups, medias, modes, the CMS type nodes and
 * the mode data, each with its icon; the default mode data of a mode is shown in bold.
 */
public class MediaTreeCellRenderer extends DefaultTreeCellRenderer
{
	private static final long serialVersionUID = 2779316480736145537L;

	private static final Icon MEDIA_GROUP_ICON = ImageUtil.createImageIcon(MediaTreeCellRenderer.class, "images/mediagroup.png");
	private static final Icon MEDIA_ICON = ImageUtil.createImageIcon(MediaTreeCellRenderer.class, "images/media.png");
	private static final Icon MODE_ICON = ImageUtil.createImageIcon(MediaTreeCellRenderer.class, "images/mode.png");
	private static final Icon MODE_DATA_ICON = ImageUtil.createImageIcon(MediaTreeCellRenderer.class, "images/modedata.png");

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

		Font font = tree.getFont();
		if (value instanceof IMediaGroup) {
			setText(((IMediaGroup) value).getName());
			setIcon(MEDIA_GROUP_ICON);
		} else if (value instanceof IMedia) {
			setText(((IMedia) value).getName());
			setIcon(MEDIA_ICON);
		} else if (value instanceof IMode) {
			setText(((IMode) value).getName());
			setIcon(MODE_ICON);
		} else if (value instanceof CMS_Mode) {
			setIcon(MODE_DATA_ICON);
		} else if (value instanceof ModeDataNode) {
			setIcon(null);
			if (font != null && ((ModeDataNode) value).getModeData().isDefault())
				font = font.deriveFont(Font.BOLD);
		}
		setFont(font);
		return this;
	}
}
