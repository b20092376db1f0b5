package onyx.core.printer.hp8000;

/**
 * One media preset as read from the printer status report.
 */
public class MediaRecord {
	public String regNumber;
	public String name;
	public String frontHeater;
	public String printHeater;
	public String rearHeater;
	public String heaterPriority;
	public String printMode;
	public String printModePriority;
	public String printDirection;
	public String printHeadHeight;
	public String vacuumLevel;
	public String feedMode;
	public String feedLength;
	public String feedAdjustvalue;
	public String feedPriority;
	public String dryWaitTime;
	public String leadingEdge;
	public String imageGradient;
	public String colorStripe;
	public String turMode;
}
