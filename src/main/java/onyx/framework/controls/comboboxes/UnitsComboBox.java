/*
 * Swing combo box for choosing a measurement unit, with imperial and metric units and a
 * magnification entry separated by thin divider rows. Every item implements UnitsEntry, so one
 * model holds both the Units enum constants and SeparatorPanel dividers. The renderer shows each
 * divider panel as its own cell and each unit as styled text. Selecting a divider is refused, so
 * only real units can become the selected value.
 */
package onyx.framework.controls.comboboxes;

import java.awt.Component;
import java.io.Serializable;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * Combo box listing measurement units, grouped by separators.
 */
@LanguageResourceKey("framework/controls/comboboxes")
public class UnitsComboBox extends JComboBox<UnitsComboBox.UnitsEntry> {
	private static final long serialVersionUID = 2185912060007922400L;

	/**
	 * The renderer is installed before any item is added, so the first added unit, which the combo
	 * box auto-selects, is already drawn through UnitsComboRenderer.
	 */
	public UnitsComboBox() {

		setRenderer(new UnitsComboRenderer(this));
		addItem(Units.INCHES);
		addItem(Units.FEET);
		addSeparator(3);
		addItem(Units.MILLIMETERS);
		addItem(Units.CENTIMETERS);
		addItem(Units.METERS);
		addSeparator(3);
		addItem(Units.MAGNIFICATION);
	}

	public interface UnitsEntry {
		public boolean isUnit();
	}

	/**
	 * Each call appends a new divider panel as a model item; thickness is the height in pixels of
	 * the empty strut placed above and below the line.
	 */
	public void addSeparator(int thickness) {
		SeparatorPanel sep = new SeparatorPanel(this, thickness);

		addItem(sep);
	}

	/**
	 * The display text of each constant is looked up once, when the enum class is first
	 * initialized, so a later change of resource language does not change these labels.
	 */
	public enum Units implements UnitsEntry {
		INCHES(getString("inches")), FEET(getString("feet")), MILLIMETERS(getString("millimeters")),

		CENTIMETERS(getString("centimeters")), METERS(getString("meters")), MAGNIFICATION(getString("magnification"));

		private String text;

		Units(String text) {
			this.text = text;
		}

		public final String toString() {
			return text;
		}

		@Override
		public final boolean isUnit() {
			return true;
		}
	}

	/**
	 * A divider row that is itself the rendered cell component; isUnit returning false marks it as
	 * not selectable.
	 */
	public static class SeparatorPanel extends JPanel implements UnitsEntry {

		private static final long serialVersionUID = 8078815606068138733L;
		final UnitsComboBox owner;

		public SeparatorPanel(UnitsComboBox owner, int thickness) {

			super();
			this.owner = owner;
			this.setLayout(new StackedBorderLayout());
			this.setOpaque(false);
			// The three children are added in order strut, horizontal line, strut, each under the
			// stacked layout's "North" constraint.
			this.add(Box.createVerticalStrut(thickness), "North");
			this.add(new JSeparator(JSeparator.HORIZONTAL), "North");
			this.add(Box.createVerticalStrut(thickness), "North");
		}

		public boolean isUnit() {
			return false;
		}
	}

	static class UnitsComboRenderer extends JLabel implements Serializable, ListCellRenderer<UnitsEntry> {
		private final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
		private static final long serialVersionUID = 817469484044642716L;
		final UnitsComboBox owner;

		public UnitsComboRenderer(UnitsComboBox owner) {
			super();
			this.owner = owner;
			setOpaque(true);
			setBorder(noFocusBorder);
		}

		/**
		 * One label instance is reused for every unit cell, so colours, font and text are reset on
		 * each call.
		 */
		public Component getListCellRendererComponent(JList<? extends UnitsEntry> list, UnitsEntry value, int index,
				boolean isSelected, boolean cellHasFocus) {

			// A divider is returned as-is instead of the label, so it draws its own line and skips
			// the colour setup below.
			if (value instanceof SeparatorPanel) {
				return (SeparatorPanel) value;
			}
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			setFont(list.getFont());
			// Only unit entries change the text, so a non-unit that is not a SeparatorPanel would
			// show whatever text the label last held.
			if (value.isUnit()) {
				setText((value).toString());
			}
			return this;
		}
	}

	/**
	 * Indexes that hold a divider are ignored and the previous selection stays, for both mouse and
	 * keyboard selection.
	 */
	public void setSelectedIndex(int index) {
		Object obj = getItemAt(index);
		if (obj instanceof SeparatorPanel) {
			return;
		}
		super.setSelectedIndex(index);
	}

	/**
	 * Looks up a localized string by id in the resource bundle tied to this class through the
	 * ResourceProvider factory.
	 */
	static String getString(String id) {
		return ResourceProvider.Factory.getInstance().getString(UnitsComboBox.class, id);
	}
}
