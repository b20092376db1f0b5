package onyx.framework.controls.tabbedpane;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tabbed pane that shows the title of the selected tab in bold.
 */
public class BoldTabbedPane extends JTabbedPane implements ChangeListener {
	private static final long serialVersionUID = -970000711827492824L;

	private int selectedTab;

	private String selectedTabName;

	public BoldTabbedPane() {
		this(JTabbedPane.TOP);
	}

	public BoldTabbedPane(
			int tabPlacement) {
		this(tabPlacement, JTabbedPane.WRAP_TAB_LAYOUT);
	}

	public BoldTabbedPane(
			int tabPlacement,
			int tabLayoutPolicy) {
		super(tabPlacement, tabLayoutPolicy);
		// The value -1 means no tab is currently bolded.
		this.selectedTab = -1;
		addChangeListener(
				this);
	}

	@Override
	public void setTitleAt(
			int index,
			String title) {
		String html;
		if (index == getSelectedIndex()) {
			this.selectedTabName = title;
			// The bare title is stored so it can be restored when selection moves; the tab itself
			// gets bold HTML.
			html = "<html><b>" + this.selectedTabName + "</b>";
			super.setTitleAt(
					index,
					html);
		} else {
			super.setTitleAt(
					index,
					title);
		}
	}

	@Override
	public void remove(
			int index) {
		if (index < 0) {
			return;
		}

		// reset the tab styling: the bolded tab gets its own title back
		if (this.selectedTab >= 0 && getTabCount() > this.selectedTab) {
			super.setTitleAt(this.selectedTab, this.selectedTabName);
		}
		this.selectedTab = -1;
		super.remove(index);
		// Removal shifts indices and need not change the selection, so the bold styling is
		// recomputed after it.
		stateChanged(new ChangeEvent(this));
	}

	@Override
	public void remove(
			Component component) {
		// reset the tab styling: the bolded tab gets its own title back
		if (this.selectedTab >= 0 && getTabCount() > this.selectedTab) {
			super.setTitleAt(this.selectedTab, this.selectedTabName);
		}
		this.selectedTab = -1;
		super.remove(component);
		stateChanged(new ChangeEvent(this));
	}

	@Override
	public void removeAll() {
		this.selectedTab = -1;
		super.removeAll();
	}

	@Override
	public void stateChanged(
			ChangeEvent e) {
		if (getSelectedIndex() < 0) {
			return;
		}

		// The saved index may be past the end after removals, so the restore is bounds-checked.
		if (this.selectedTab >= 0 && getTabCount() > this.selectedTab) {
			// reset the previously modified tab...
			super.setTitleAt(
					this.selectedTab,
					this.selectedTabName);
		}
		this.selectedTab = getSelectedIndex();
		// get the tab title
		this.selectedTabName = getTitleAt(this.selectedTab);

		// add html start tags
		String html = "<html><b>";
		html += this.selectedTabName; // add tab title
		html += "</b>"; // close the bold tag

		super.setTitleAt(
				this.selectedTab,
				html);
	}
}
