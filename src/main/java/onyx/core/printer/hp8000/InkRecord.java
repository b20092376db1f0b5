package onyx.core.printer.hp8000;

/**
 * One ink slot as read from the printer status report.
 */
public class InkRecord {
	public String slot;
	public String color;
	public String type;
	public String status;
	public String oemCode;
	public String totalAmount;
	public String usedAmount;
	public String genuine;
	public String manufactureDate;
	public String expirationDate;
}
