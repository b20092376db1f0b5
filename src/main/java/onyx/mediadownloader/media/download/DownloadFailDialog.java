/*
 * Shows a dialog that tells the user which media were not downloaded, with a localized heading
 * above a scrollable list of one line per media and an accept button.
 */
package onyx.mediadownloader.media.download;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.web.media.data.MediaConfigInfo;
import onyx.web.media.data.MediaInfo;

/**
 * Modal dialog with a message
 * 
 */
@LanguageResourceKey("mediadownloader")
public class DownloadFailDialog extends BasicDialog {

	public DownloadFailDialog(Component parent, Collection<MediaInfo> infos) {
		super(parent, true);
		JPanel view = new JPanel(new StackedBorderLayout(5, 5));
		view.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		view.add(new JLabel(ResourceProvider.Factory.getInstance().getString(
				this.getClass(), "not_downloaded")), BorderLayout.NORTH);

		// The collection is copied to an array so each entry can be read by index, and the list
		// keeps the collection's iteration order.
		MediaInfo[] mInfos = infos.toArray(new MediaInfo[0]);
		String[] info = new String[infos.size()];
		for (int i = 0; i < info.length; i++) {
			info[i] = mInfos[i].getName();

			MediaConfigInfo configInfo = mInfos[i].getConfig(); 
			if (configInfo != null) {
				// A media with a configuration gets the configuration name in brackets, e.g. a
				// media named Gloss with config Fast shows as "Gloss [Fast]".
				info[i] += " [" + configInfo.getName() + "]";
			}
		}
		JList list = new JList(info);
		// Horizontal scrolling is turned off, so long entries are not scrolled sideways.
		view.add(new JScrollPane(list,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.NORTH);

		setView(view);
		setAcceptVisible(true);
		setIconsOnButtons(false);
	}
}
