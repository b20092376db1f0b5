/*
 * Holds one parsed printer status report: general printer info, ink and media records in document
 * order, and revision counters. getCurrentMediaRecord links the info to a media record through its
 * reg number.
 */
package onyx.core.printer.hp8000;

import java.util.LinkedList;

public class PrinterStatusReport {
	public	PrinterInfo printerInfo = new PrinterInfo();
	public 	int         printerInfoRevision;
	
	public  LinkedList<InkRecord> inks = new LinkedList<InkRecord>();
	public	int         inkInfoRevision;;
	
	public  LinkedList<MediaRecord> medias = new LinkedList<MediaRecord>();
	public  int         mediaInfoRevision;
	
	/**
	 * Returns the first media whose regNumber equals currMediaRegNumber, or null. A null
	 * currMediaRegNumber matches nothing, while a media record lacking regNumber throws.
	 */
	public MediaRecord getCurrentMediaRecord() {
		for (MediaRecord r: medias) {
			if (r.regNumber.equals(printerInfo.currMediaRegNumber))
				return r;
		}
		return null;
	}

	// General printer settings read from the status report
	public static class PrinterInfo {
		public String serialNumber;
		public String tempUnits;
		public String fwSystemVersion;
		public String fwBootVersion;
		public String heaterFWVersion;
		public String heaterHWVersion;
		public String mediaType;
		public String mediaWidth;
		public String currMediaRegNumber;
	}
}
