/*
 * Builds a fixed list of languages for the user to pick from. Each LanguageItem pairs a label
 * looked up through the resource provider with the language's own name, which is built from code
 * points, or with an image when the default font cannot draw that name. The constructor inserts
 * the items in order and selects the one whose key equals the key passed in. setLanguage and
 * getLanguage work through those keys, getPreferredSize widens the box to fit the widest item, and
 * LanguageCellRenderer draws each item's two components in one row.
 */
package onyx.framework.controls.comboboxes;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey(value = "framework/controls/comboboxes")
public class LanguageComboBox extends JComboBox<LanguageComboBox.LanguageItem> {
	private static final long serialVersionUID = -3564478021371019861L;
	/**
	 * Key compared against each item as it is added; setLanguage changes it only when some item
	 * matches.
	 */
	private String language;
	/**
	 * Unicode code points, turned into a String by the int[] String constructor inside
	 * LanguageItem.
	 */
	private int [] ChineseSimp =
		{27721, 35821};
	private int [] ChineseTrad =
		{28450, 35486};
	private int [] Czech =
		{269, 101, 115, 107, 253};
	private int [] Dutch =
		{78, 101, 100, 101, 114, 108, 97, 110, 100, 115};
	private int [] English =
		{69, 110, 103, 108, 105, 115, 104};
	private int [] French =
		{102, 114, 97, 110, 231, 97, 105, 115};
	private int [] German =
		{100, 101, 117, 116, 115, 99, 104};
	private int [] Italian =
		{105, 116, 97, 108, 105, 97, 110, 111};
	private int [] Japanese =
		{26085, 26412, 35486};
	private int [] Korean =
		{54620, 44397, 50612};
	private int [] Polish =
		{112, 111, 108, 115, 107, 105};
	private int [] Portuguese =
		{112, 111, 114, 116, 117, 103, 117, 234, 115};
	private int [] Spanish =
		{101, 115, 112, 97, 241, 111, 108};
	private int [] Turkish =
		{116, 252, 114, 107, 231, 101};
	private int [] SystemDefault =
		{83, 121, 115, 116, 101, 109, 32, 68, 101, 102, 97, 117, 108, 116};

	public LanguageComboBox(String language) {
		super();
		this.language = language;
		// each item shows its native name if the font can display it,
		// otherwise an image
		addLanguageItem(this, "system_default", 0, SystemDefault, "images/sysdef.png");
		// Each index equals the number of items already inserted, so every insertItemAt lands at
		// the end and the list keeps this order.
		addLanguageItem(this, "chinese_simplified", 1, ChineseSimp, "images/zhs.png");
		addLanguageItem(this, "chinese_traditional", 2, ChineseTrad, "images/cht.png");
		addLanguageItem(this, "czech", 3, Czech, "images/csy.png");
		addLanguageItem(this, "dutch", 4, Dutch, "images/nld.png");
		addLanguageItem(this, "english", 5, English, "images/enu.png");
		addLanguageItem(this, "french", 6, French, "images/fra.png");
		addLanguageItem(this, "german", 7, German, "images/deu.png");
		addLanguageItem(this, "italian", 8, Italian, "images/ita.png");
		addLanguageItem(this, "korean", 9, Korean, "images/kor.png");
		addLanguageItem(this, "japanese", 10, Japanese, "images/jpn.png");
		addLanguageItem(this, "polish", 11, Polish, "images/plk.png");
		addLanguageItem(this, "portuguese", 12, Portuguese, "images/ptg.png");
		addLanguageItem(this, "spanish", 13, Spanish, "images/esp.png");
		addLanguageItem(this, "turkish", 14, Turkish, "images/trk.png");
		setRenderer(new LanguageCellRenderer());
	}

	/**
	 * Selection uses a case-sensitive equals here, so new LanguageComboBox("french") selects the
	 * item at index 6, while "French" selects nothing.
	 */
	private void addLanguageItem(LanguageComboBox cb, String language, int index, int [] countryArray, String fileName) {
		LanguageItem languageItem = new LanguageItem(language, getString(language), countryArray, fileName);
		cb.insertItemAt(languageItem, index);
		if(this.language.equals(language))
			cb.setSelectedItem(languageItem);
	}

	/**
	 * The match ignores case, but the string is stored as the caller gave it; a key that matches
	 * no item leaves both the field and the selection unchanged.
	 */
	public void setLanguage(String language) {
		for(int i = 0; i < this.getItemCount(); i++) {
			LanguageItem item = (LanguageItem)getItemAt(i);
			if(item.getLanguage().equalsIgnoreCase(language)) {
				this.language = language;
				setSelectedIndex(i);
				return;
			}
		}
	}

	/**
	 * Reads the key from the selected item, not from the language field, so it reflects choices
	 * the user made in the list.
	 */
	public String getLanguage() {
		LanguageItem item = (LanguageItem)getSelectedItem();
		return item.getLanguage();
	}

	/**
	 * Takes the larger of Swing's own size and every item's size in each dimension, then adds room
	 * for the arrow. Example: an item with a 60-wide label and a 40-wide name needs 60 + 40 + 5 =
	 * 105, so the result is at least 130 wide.
	 */
	@Override
	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		int nItems = this.getItemCount();
		LanguageItem item;
		for(int i=0; i<nItems; i++) {
			item = (LanguageItem)getItemAt(i);
			dim.width = Math.max(dim.width, item.getPreferredSize().width);
			dim.height = Math.max(dim.height, item.getPreferredSize().height);
		}
		dim.width += 25;			// accommodate the arrow button
		return dim;
	}
	/**
	 * The lookup is keyed by this class, which carries the LanguageResourceKey annotation.
	 */
	protected String getString(String key) {
		return Factory.getInstance().getString(this.getClass(), key);
	}
	public static class LanguageItem {
		private String language;
		private JComponent leftComponent;
		private JComponent rightComponent;

		public LanguageItem(String language, String string, int [] javaCodeArray, String fileName) {
			this.language = language;

			// The font comes from a fresh JPanel, so it is the panel font set by the current look
			// and feel.
			Font font = (new JPanel()).getFont();
			leftComponent = new JLabel(string);
			// canDisplayUpTo returns -1 only when the font can draw every character; otherwise the
			// image is loaded relative to LanguageComboBox.
			if(font.canDisplayUpTo(new String(javaCodeArray, 0, javaCodeArray.length)) == -1) {
				rightComponent = new JLabel("(" + new String(javaCodeArray, 0, javaCodeArray.length) + ")");
			} else {
				rightComponent = new JLabel(ImageUtil.createImageIcon(LanguageComboBox.class, fileName));
			}
		}

		public String getLanguage() {
			return language;
		}

		public JComponent getLeftComponent() {
			return leftComponent;
		}

		public JComponent getRightComponent() {
			return rightComponent;
		}

		/**
		 * A null component counts as zero size; the 5 is the gap between the two parts.
		 */
		public Dimension getPreferredSize() {
			Dimension leftSize = leftComponent == null ? new Dimension() : leftComponent.getPreferredSize();
			Dimension rightSize = rightComponent == null ? new Dimension() : rightComponent.getPreferredSize();
			return new Dimension(leftSize.width + rightSize.width + 5, Math.max(leftSize.height, rightSize.height));
		}
	}
	static class LanguageCellRenderer extends JPanel implements ListCellRenderer<LanguageItem>{
		private static final long serialVersionUID = 26768510889593546L;

		public LanguageCellRenderer() {
			setOpaque(true);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends LanguageItem> list, LanguageItem value, int index, boolean isSelected, boolean cellHasFocus) {
			if(isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			// One panel serves every cell, and each item keeps the same components, so without
			// removeAll the children of earlier cells would pile up.
			removeAll();
			if(value != null) {
				add(value.getLeftComponent());
				// The glue pushes the language's own name to the right edge of the row.
				add(Box.createHorizontalGlue());
				add(value.getRightComponent());
			}
			return this;
		}
	}
}
