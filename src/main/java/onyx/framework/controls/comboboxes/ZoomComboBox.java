/*
 * Editable zoom selector that shows zoom factors as percentages and reports changes through
 * ZoomComboListener. The model holds ZoomEntry items: ZoomDoubleItem factors, a ZoomSeparatorItem
 * divider and ZoomLabelItem text commands. When an item is chosen or text is typed,
 * ZoomComboEditor.setItem turns it into a factor, clamps it to the range from minZoom to maxZoom,
 * stores it in currentZoom, calls the listener and rewrites the editor text. Its index tests
 * assume the items were added in the order zoomAmounts, one separator, then labels, as main does.
 */
package onyx.framework.controls.comboboxes;

import java.awt.Component;
import java.awt.Dimension;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboBoxEditor;

import onyx.framework.ui.LookAndFeelManager;

public class ZoomComboBox extends JComboBox<ZoomComboBox.ZoomEntry> {
	private static final long serialVersionUID = 4865530456533009610L;

	/**
	 * The listener is stored before the editor is created, and the editor reaches it through its
	 * owner when a selection is made.
	 */
	public ZoomComboBox(ZoomComboListener listener) {

		super();
		this.listener = listener;
		setRenderer(new ZoomComboRenderer());
		setEditor(new ZoomComboEditor(this));
		setMaximumRowCount(20);
	}

	/**
	 * The editor uses the length of this array to find where the separator and the labels start,
	 * so it must match the number of factor items added before the separator.
	 */
	double[] zoomAmounts = { 0.1, 0.25, 0.5, 1.0, 1.5, 2.0, 3.0, 4.0 };
	double currentZoom = 1.0;
	double maxZoom = 16.0;
	double minZoom = 0.01;
	/**
	 * Only setZoom(double) uses this digit count; the editor formats with at most two fraction
	 * digits.
	 */
	private int precision = 2;

	static class ZoomComboEditor extends BasicComboBoxEditor implements ComboBoxEditor {
		final ZoomComboBox owner;

		ZoomComboEditor(ZoomComboBox owner) {
			super();
			this.owner = owner;
		}

		public void setText(String str) {

			// Writing the text only when it differs avoids replacing identical editor text.
			if (str.compareTo(editor.getText()) != 0) {
				editor.setText(str);
			}
		}

		/**
		 * Called by the combo box with the selected item, or with the typed text when the editor's
		 * value is committed.
		 */
		public void setItem(Object anObject) {
			String str = null;
			// entries after the zoom amounts and the separator are labels; the first one fits to window
			if (owner.getSelectedIndex() > owner.zoomAmounts.length) {
				// Only the first label calls setZoomToFit; any later label just redisplays
				// currentZoom, as does the first label after its callback.
				if (owner.getSelectedIndex() == owner.zoomAmounts.length + 1) {
					owner.listener.setZoomToFit();
				}
				DecimalFormat textDecimalFormat = new DecimalFormat();
				textDecimalFormat.setMaximumFractionDigits(2);
				String val = textDecimalFormat.format(owner.currentZoom * 100.0);
				val = val + '%';
				editor.setText(val);
				return;
			} else if (anObject != null) {
				str = anObject.toString();
				double newVal;
				// Labels and separators reaching this branch only supply their text; factor items
				// also update the zoom.
				if (anObject instanceof ZoomEntry) {
					str = ((ZoomEntry) anObject).getText();
					// get the number from the  Object
					if (anObject instanceof ZoomDoubleItem) {
						newVal = ((ZoomDoubleItem) anObject).val;
						if (newVal < owner.minZoom) {
							newVal = owner.minZoom;
						}
						if (newVal > owner.maxZoom) {
							newVal = owner.maxZoom;
						}
						// If the clamped factor equals the current one, the method returns without
						// notifying the listener or changing the editor text.
						if (newVal != owner.currentZoom) {
							owner.listener.setZoom(newVal, true);
							owner.currentZoom = newVal;
							// display the current zoom
							double val = owner.currentZoom;
							DecimalFormat textDecimalFormat = new DecimalFormat();
							textDecimalFormat.setMaximumFractionDigits(2);
							String strVal = textDecimalFormat.format(val * 100.0);
							strVal = strVal + '%';

							str = strVal;

						} else {
							return;
						}
					}
				} else {
					// typed text: strip a trailing % sign before parsing
					String numStr = str.trim();

					// Typed input is a percentage: "150%" becomes 150, is clamped to the range 1
					// to 1600, and is sent to the listener as 1.5.
					if (numStr.endsWith("%")) {
						numStr = numStr.substring(0, numStr.length() - 1);
					}
					DecimalFormat textDecimalFormat = new DecimalFormat();
					try {
						Number textNumber = textDecimalFormat.parse(numStr);
						newVal = textNumber.doubleValue();
						// The bounds are multiplied by 100 because the typed number is a
						// percentage while minZoom and maxZoom are factors.
						if (newVal < (owner.minZoom * 100.0)) {
							newVal = owner.minZoom * 100.0;
						}
						if (newVal > (owner.maxZoom * 100)) {
							newVal = owner.maxZoom * 100;
						}
						owner.listener.setZoom(newVal / 100.0, true);
						owner.currentZoom = newVal / 100.0;

						// display the current zoom
						double val = owner.currentZoom * 100.0;
						str = textDecimalFormat.format(val);
						str = str + '%';
					} catch (ParseException e) {
						// leave the typed text as it is
					} catch (NumberFormatException e) {
						// leave the typed text as it is
					}

				}
			}
			// Text that fails to parse reaches here unchanged and stays in the editor, and the
			// listener is not called.
			if (str != null) {
				editor.setText(str);
			} else {
				editor.setText("");
			}
		}
	}

	static class ZoomComboRenderer extends JLabel implements ListCellRenderer<ZoomEntry> {

		private static final long serialVersionUID = -5989698126223754235L;
		private final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

		public ZoomComboRenderer() {
			super();
			setOpaque(true);
			setBorder(noFocusBorder);
		}

		public Component getListCellRendererComponent(JList<? extends ZoomEntry> list, ZoomEntry value, int index,
				boolean isSelected, boolean cellHasFocus) {

			// The separator item is a JSeparator, so it is drawn as its own component; any other
			// entry shows its text on the shared label without selection colours.
			if (value instanceof javax.swing.JSeparator) {
				return (javax.swing.JSeparator) value;
			}

			if (value instanceof ZoomEntry) {
				setText(value.getText());
			}
			return this;
		}
	}

	public interface ZoomEntry {
		public abstract String getText();
	}

	public static class ZoomSeparatorItem extends javax.swing.JSeparator implements ZoomEntry {
		private static final long serialVersionUID = -3265400223541520127L;
		final ZoomComboBox owner;

		public ZoomSeparatorItem(ZoomComboBox owner, JSeparator s) {
			super();
			this.owner = owner;
		}

		public ZoomSeparatorItem(ZoomComboBox owner) {
			super(JSeparator.HORIZONTAL);
			this.owner = owner;
			setPreferredSize(new Dimension(20, 10));
		}

		@Override
		public String getText() {
			return "";
		}
	}

	public static class ZoomLabelItem extends JLabel implements ZoomEntry {

		private static final long serialVersionUID = 8895001597502624611L;
		final ZoomComboBox owner;

		public ZoomLabelItem(ZoomComboBox owner, String str) {
			super(str);
			this.owner = owner;
		}

		@Override
		public String getText() {
			return super.getText();
		}
	}

	public static class ZoomDoubleItem implements ZoomEntry {
		Double val;
		final ZoomComboBox owner;

		ZoomDoubleItem(ZoomComboBox owner, Double val) {
			this.owner = owner;
			this.val = val;
		}

		/**
		 * The factor is shown as a percentage in the default format, for example 0.25 gives "25%".
		 */
		@Override
		public String getText() {
			DecimalFormat textDecimalFormat = new DecimalFormat();

			double doubVal = val * 100.0;
			String strVal = textDecimalFormat.format(doubVal);
			strVal = strVal + '%';
			return strVal;
		}
	}

	public interface ZoomComboListener {
		public void setZoom(double zoom, boolean show);

		public void setZoomToFit();
	}

	ZoomComboListener listener;

	/**
	 * The editor's index arithmetic assumes factor items come before the separator, so inserting
	 * at an index after it shifts the label positions.
	 */
	public void insertDoubleAt(Double dZoom, int index) {
		insertItemAt(new ZoomDoubleItem(this, dZoom), index);
	}

	public void addDouble(Double dZoom) {
		addItem(new ZoomDoubleItem(this, dZoom));
	}

	public JSeparator addSeparator() {
		ZoomSeparatorItem add = new ZoomComboBox.ZoomSeparatorItem(this);
		addItem(add);
		return add;
	}

	public void addLabel(String str) {
		addItem(new ZoomLabelItem(this, str));
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	/**
	 * Shows the given zoom factor as a percentage in the editor.
	 */
	public void setZoom(double zoom) {
		// Sets currentZoom and the editor text directly, without calling the listener, so a caller
		// can show a zoom without a change being reported back.
		currentZoom = zoom;
		DecimalFormat displayDecimalFormat = new DecimalFormat();
		displayDecimalFormat.setMaximumFractionDigits(precision);
		String str = displayDecimalFormat.format(zoom * 100.0);
		ZoomComboEditor ed = (ZoomComboEditor) getEditor();

		str = str + "%";
		ed.setText(str);
	}

	/**
	 * Separator indexes are ignored so the divider can never become the selected item or reach the
	 * editor.
	 */
	public void setSelectedIndex(int index) {
		Object obj = getItemAt(index);
		if (obj instanceof JSeparator) {
			return;
		}
		super.setSelectedIndex(index);
	}

	public static void main(String[] args) {
		LookAndFeelManager.setNativeLookAndFeel();
		JFrame frm = new JFrame();
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setBorder(BorderFactory.createEmptyBorder());

		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		ZoomComboListener listener = new ZoomComboListener() {
			@Override
			public final void setZoom(double value, boolean dummy) {

				System.out.println("value: " + value);
			}

			@Override
			public final void setZoomToFit() {
				System.out.println("zoomtofit");
			}

		};
		ZoomComboBox box = new ZoomComboBox(listener);

		// Factors, then one separator, then the labels: this order gives the layout the editor's
		// index checks expect.
		for (int i = 0; i < box.zoomAmounts.length; i++) {
			box.addDouble(new Double(box.zoomAmounts[i]));
		}
		box.addSeparator();
		box.addLabel("fit_to_window");
		box.addLabel("fit_width_to_window");

		box.setEditable(true);

		Dimension dim = box.getPreferredSize();
		dim.width += 20;
		box.setSize(dim);
		box.setMaximumSize(dim);
		box.setMinimumSize(dim);
		panel.add(box);

		frm.add(panel);

		frm.pack();
		frm.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frm.setVisible(true);
	}

}
