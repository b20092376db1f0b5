package onyx.framework.controls.spinners;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

/**
 * A spinner whose text shows its number with a set count of decimals, and which can show an empty
 * field instead of its value (for example when several objects with different values are
 * selected). Subclasses show the value in other units by overriding formatValue and parseValue.
 */
public class OnyxSpinner extends JSpinner implements KeyListener, MouseListener {

	private boolean nullDisplay = false;
	/** True while an arrow button or arrow key is held down. */
	private boolean changing = false;
	/** Count of decimals shown; -1 shows as many as the value type needs. */
	private int precision = -1;

	public OnyxSpinner() {
		this(new SpinnerNumberModel());
	}

	public OnyxSpinner(SpinnerModel model) {
		super(model);
		installFormatter();
		// While an arrow button is held the value steps repeatedly; listeners can skip those
		// steps with isChanging and get one more change event on release.
		for (Component c : getComponents()) {
			if (c instanceof AbstractButton) c.addMouseListener(this);
		}
	}

	private void endChange() {
		if (changing) {
			changing = false;
			fireStateChanged();
		}
	}

	/**
	 * @return true while the user is still stepping the value (an arrow button or key held)
	 */
	public boolean isChanging() {
		return changing;
	}

	/**
	 * For key events of the editor passed on by a listener: an arrow key held down counts as a
	 * change in progress.
	 */
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) changing = true;
	}

	public void keyReleased(KeyEvent e) {
		endChange();
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * For the arrow buttons: a press starts a change that lasts until the release.
	 */
	public void mousePressed(MouseEvent e) {
		changing = true;
	}

	public void mouseReleased(MouseEvent e) {
		endChange();
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * @return the text field of the editor, or null for a custom editor
	 */
	public JFormattedTextField getTextField() {
		JComponent editor = getEditor();
		return editor instanceof DefaultEditor ? ((DefaultEditor) editor).getTextField() : null;
	}

	/**
	 * Sets the width of the text field in characters.
	 */
	public void setColumns(int columns) {
		JFormattedTextField field = getTextField();
		if (field != null) field.setColumns(columns);
	}

	@Override
	public void setModel(SpinnerModel model) {
		super.setModel(model);
		installFormatter();
	}

	private void installFormatter() {
		JComponent editor = getEditor();
		if (!(editor instanceof DefaultEditor)) return;
		JFormattedTextField field = ((DefaultEditor) editor).getTextField();
		DefaultFormatter formatter = new DefaultFormatter() {
			@Override
			public String valueToString(Object value) throws ParseException {
				if (nullDisplay || value == null) return "";
				return formatValue(value);
			}

			@Override
			public Object stringToValue(String text) throws ParseException {
				return parseValue(text == null ? "" : text.trim());
			}
		};
		formatter.setOverwriteMode(false);
		formatter.setCommitsOnValidEdit(false);
		field.setFormatterFactory(new DefaultFormatterFactory(formatter));
		field.setEditable(true);
		field.setValue(getValue());
		field.setColumns(suggestedColumns());
	}

	/**
	 * @return a text width, in characters, for the longest of the bounds and the value as shown
	 *         (at least 3, at most 10)
	 */
	private int suggestedColumns() {
		int length = 0;
		Object[] values = { getValue(), null, null };
		if (getModel() instanceof SpinnerNumberModel) {
			values[1] = ((SpinnerNumberModel) getModel()).getMinimum();
			values[2] = ((SpinnerNumberModel) getModel()).getMaximum();
		}
		for (Object value : values) {
			if (value != null) length = Math.max(length, formatValue(value).length());
		}
		return Math.max(3, Math.min(10, length + 1));
	}

	/**
	 * Re-shows the current value, after a change to how it is shown.
	 */
	protected void refreshDisplay() {
		JComponent editor = getEditor();
		if (editor instanceof DefaultEditor) ((DefaultEditor) editor).getTextField().setValue(getValue());
	}

	/**
	 * @param nullDisplay true to show an empty field instead of the value
	 */
	public void setNullDisplay(boolean nullDisplay) {
		this.nullDisplay = nullDisplay;
		refreshDisplay();
	}

	public boolean isNullDisplay() {
		return nullDisplay;
	}

	/**
	 * @param precision the count of decimals shown
	 */
	public void setPrecision(int precision) {
		this.precision = precision;
		refreshDisplay();
	}

	public int getPrecision() {
		return precision;
	}

	public void setMinimum(Comparable<?> minimum) {
		if (getModel() instanceof SpinnerNumberModel) ((SpinnerNumberModel) getModel()).setMinimum(minimum);
	}

	public void setMaximum(Comparable<?> maximum) {
		if (getModel() instanceof SpinnerNumberModel) ((SpinnerNumberModel) getModel()).setMaximum(maximum);
	}

	public void setStepSize(Number stepSize) {
		if (getModel() instanceof SpinnerNumberModel) ((SpinnerNumberModel) getModel()).setStepSize(stepSize);
	}

	/**
	 * @return the number format with the set count of decimals
	 */
	protected NumberFormat getNumberFormat(int defaultPrecision) {
		int digits = precision >= 0 ? precision : defaultPrecision;
		DecimalFormat format = new DecimalFormat();
		format.setGroupingUsed(false);
		format.setMinimumFractionDigits(digits);
		format.setMaximumFractionDigits(digits);
		return format;
	}

	/**
	 * @return the text shown for a model value
	 */
	protected String formatValue(Object value) {
		if (!(value instanceof Number)) return value.toString();
		boolean whole = value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte;
		return getNumberFormat(whole ? 0 : 2).format(((Number) value).doubleValue());
	}

	/**
	 * @return the model value for a text typed by the user
	 */
	protected Object parseValue(String text) throws ParseException {
		if (!(getValue() instanceof Number)) return text;
		return toModelNumber(parseNumber(text));
	}

	/**
	 * Reads the leading number of a text, ignoring a unit after it.
	 */
	protected double parseNumber(String text) throws ParseException {
		if (text.length() == 0) throw new ParseException("empty", 0);
		return getNumberFormat(2).parse(text).doubleValue();
	}

	/**
	 * Turns a number into the type the model holds, checked against the model's bounds.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Object toModelNumber(double number) throws ParseException {
		Object current = getValue();
		Number result;
		if (current instanceof Integer) result = Integer.valueOf((int) Math.round(number));
		else if (current instanceof Long) result = Long.valueOf(Math.round(number));
		else if (current instanceof Float) result = Float.valueOf((float) number);
		else result = Double.valueOf(number);
		if (getModel() instanceof SpinnerNumberModel) {
			SpinnerNumberModel model = (SpinnerNumberModel) getModel();
			Comparable min = model.getMinimum();
			Comparable max = model.getMaximum();
			if ((min != null && min.compareTo(result) > 0) || (max != null && max.compareTo(result) < 0))
				throw new ParseException("out of range", 0);
		}
		return result;
	}
}
