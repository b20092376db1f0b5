package onyx.framework.controls.spinners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import javax.swing.SpinnerNumberModel;

import onyx.framework.utils.Resolution;

/**
 * A spinner whose value is a length in inches, shown and typed in the unit set with setDisplay
 * (inches unless set).
 */
public class InchEdit extends OnyxSpinner {

	private static final double MM_PER_INCH = 25.4;

	/**
	 * The units a length can be shown in: the unit label, the units per inch and the decimals shown
	 * unless a precision is set.
	 */
	public enum DISPLAY_TYPE {
		INCHES("in", 1.0, 2),
		FEET("ft", 1.0 / 12.0, 3),
		MILLIMETERS("mm", MM_PER_INCH, 1),
		CENTIMETERS("cm", MM_PER_INCH / 10.0, 2),
		METERS("m", MM_PER_INCH / 1000.0, 3);

		private final String unit;
		private final double perInch;
		private final int decimals;

		private DISPLAY_TYPE(String unit, double perInch, int decimals) {
			this.unit = unit;
			this.perInch = perInch;
			this.decimals = decimals;
		}

		public String getUnit() {
			return unit;
		}

		/**
		 * @return the length in this unit of the given inches
		 */
		public double fromInches(double inches) {
			return inches * perInch;
		}

		/**
		 * @return the inches of the given length in this unit
		 */
		public double toInches(double value) {
			return value / perInch;
		}
	}

	private DISPLAY_TYPE display = DISPLAY_TYPE.INCHES;
	private final JPopupMenu unitMenu = new JPopupMenu();
	private boolean popupEnabled = true;

	public InchEdit() {
		this(0.0, 0.0, Double.MAX_VALUE, 0.1);
	}

	/**
	 * All lengths in inches.
	 */
	public InchEdit(double value, double minimum, double maximum, double stepSize) {
		super(new SpinnerNumberModel(value, minimum, maximum, stepSize));
		// A right click on the field offers the units to show the length in.
		for (final DISPLAY_TYPE type : DISPLAY_TYPE.values()) {
			JMenuItem item = new JMenuItem(type.unit);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setDisplay(type);
				}
			});
			unitMenu.add(item);
		}
		if (getTextField() != null) {
			getTextField().addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					showUnitMenu(e);
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					showUnitMenu(e);
				}
			});
		}
	}

	private void showUnitMenu(MouseEvent e) {
		if (popupEnabled && e.isPopupTrigger()) unitMenu.show(e.getComponent(), e.getX(), e.getY());
	}

	/**
	 * @param enable false to stop the user choosing the unit (when the caller sets it)
	 */
	public void enablePopup(boolean enable) {
		popupEnabled = enable;
	}

	public void setDisplay(DISPLAY_TYPE display) {
		this.display = display;
		refreshDisplay();
	}

	public DISPLAY_TYPE getDisplay() {
		return display;
	}

	public double getInchValue() {
		return ((Number) getValue()).doubleValue();
	}

	public void setInchValue(double inches) {
		setValue(Double.valueOf(inches));
	}

	public double getmmValue() {
		return getInchValue() * Resolution.IN_TO_HMM_CONV;
	}

	public void setmmValue(double mm) {
		setInchValue(mm / Resolution.IN_TO_HMM_CONV);
	}

	public void setmmMinimum(double mm) {
		setMinimum(Double.valueOf(mm / Resolution.IN_TO_HMM_CONV));
	}

	public void setmmMaximum(double mm) {
		setMaximum(Double.valueOf(mm / Resolution.IN_TO_HMM_CONV));
	}

	@Override
	protected String formatValue(Object value) {
		// The spinner shows its value while it is built, before the unit field is set.
		DISPLAY_TYPE unit = display != null ? display : DISPLAY_TYPE.INCHES;
		double shown = unit.fromInches(((Number) value).doubleValue());
		return getNumberFormat(unit.decimals).format(shown) + " " + unit.unit;
	}

	@Override
	protected Object parseValue(String text) throws ParseException {
		DISPLAY_TYPE unit = display != null ? display : DISPLAY_TYPE.INCHES;
		if (text.endsWith(unit.unit)) text = text.substring(0, text.length() - unit.unit.length()).trim();
		return toModelNumber(unit.toInches(parseNumber(text)));
	}
}
