package onyx.core.labels;

import java.awt.Point;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.UnitConvert;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;

/**
 * Represents an image overlap that can be created at either spooling or import time.  
 */
@LanguageResourceKey("core/labels")
public class SourceImageLabel implements ISourceLabel {

	private boolean dateTime;			// True if date and time will be displayed.
	private boolean widthHeight;		// True if image width and height will be displayed.
	private boolean printMode;			// True if media and print mode will be displayed.
	private ISourceLabel.Location location;
	private IMode mode;

	private String jobName;
	private int fontSize;
	private String comment;

	/**
	 * Creates a source image label with default styles and locations.  
	 * @param jobname User specified job name (if any),
	 *   which may be null, and if so, won't be used in the label.
	 * @param comment String representing a user specified comment for 
	 *   describing the print job. Can be blank. 
	 */
	public SourceImageLabel(String jobname, String comment) {

		this.jobName = jobname;
		this.comment = comment;

		// Default attributes
		this.fontSize = 10;
		this.dateTime = true;
		this.printMode = true;
		this.location = Location.BOTTOM;
	}

	/*
	 * Sets the print mode whose printer, media and mode names are shown on the label. 
	 */
	public void setMode(IMode mode) {
		this.mode = mode;
	}
	
	@Override
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * Sets the font size in points. 
	 * @param fontSize
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}
	
	@Override
	public Location getLabelLocation() {
		return location;
	}
	
	@Override
	public double getLabelDistance() {
		// Zero distance means no gap between the image and the text.
		return 0;
	}

	@Override
	public String getComment() {
		return this.comment;
	}

	@Override
	public Point getCopyInfo() {
		return new Point(0,0);
	}

	@Override
	public String getLabelText(double width, double height) {
		
		String label = "";

		// A null comment throws here; an empty comment is skipped.
		if (getComment().length() > 0) {
			label = getComment();
		}
		
		if (displayJobName()) {
			if (label.length() > 0) label += " ";
			// The job name appears only when it is neither null nor empty.
			label += "[" + getString("job") + " " + jobName + "]";
		}
			
		if (displayDateTime()) {
			if (label.length() > 0) label += " ";
			DateFormat l = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
			DateFormat t = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
			// Uses the current time on each call, so two calls can give different text.
			Calendar c = Calendar.getInstance();

			label += "[" + getString("date") + " " + l.format(c.getTime()) + ", ";
			label += getString("time") + " " + t.format(c.getTime()) + "]";
		}

		if (displayWidthHeight()) {
			if (label.length() > 0) label += " ";
			String w;
			String h;
			DecimalFormat f = new DecimalFormat();
			// Throws NumberFormatException if the precision property is missing or not an integer.
			int precision = Integer.parseInt(OnyxApp.getProperty("precision"));
			f.setMinimumFractionDigits(precision);
			f.setMaximumFractionDigits(precision);
			
			if (Boolean.parseBoolean(OnyxApp.getProperty("metric"))){
				
				// Divides by 1000 and labels the result cm; for example 210000 gives "210.00 cm"
				// at precision 2.
				w = f.format(width/1000.0) + " cm";
				h = f.format(height/1000.0) + " cm";
			}
			else {
				// The fraction part is cut off before conversion, so 215.9 is converted as 215.
				w = f.format(UnitConvert.mm2inches((int)width)) + " in";
				h = f.format(UnitConvert.mm2inches((int)height)) + " in";
			}

			label += "[" + getString("width") + " "  + w + ", ";
			label += getString("height") + " "  + h + "]";

		}
		if (mode != null) {
			if (displayPrintMode()) {
				if (label.length() > 0) label += " ";
			
				IMedia media = mode.getMedia();
				// A mode whose media, media group or printer is null throws here.
				IMediaGroup mg = media.getMediaGroup();
				IPrinter p = mg.getPrinter();

				label += "[" + getString("printer") + " " + p.getName() + ", ";
				label += getString("media_group") + " " + mg.getName() + ", ";
				label += getString("media") + " " + media.getName() + ", ";
				label += getString("mode") + " " + mode.getName() + "]";
			}
		}
		
		return label;
	}
	
	@Override
	public String getLabelText(ImageDimension imageSize) {
		return getLabelText(imageSize.getWidthmm(), imageSize.getHeightmm());
	}

	/**
	 * Sets a boolean to determine if the date and time should 
	 * show on the label. 
	 * 
	 * @param state
	 */
	public void setDisplayDateTime(boolean state) {
		dateTime = state;
	}

	/**
	 * Returns whether this label displays the date and time
	 * 
	 * @return returns true if the label displays date and time
	 */
	public boolean displayDateTime() {
		return dateTime;
	}
	
	/**
	 * Returns whether this label displays a non-empty job name
	 * 
	 * @return returns true if the label displays the job name
	 */
	public boolean displayJobName() {
		if (jobName == null || jobName.equals("")) {
			return false;
		}
		return true;
	}
	
	/**
	 * Sets a boolean to determine if image dimensions should 
	 * show on the label. 
	 * 
	 * @param state
	 */
	public void setDisplayWidthHeight(boolean state) {
		widthHeight = state;
	}

	/**
	 * Returns whether this label displays the ImageDimensions
	 * 
	 * @return returns true if the label displays image dimensions
	 */
	public boolean displayWidthHeight() {
		return widthHeight;
	}
	
	/**
	 * Sets a boolean to determine if print mode should
	 * show on the label. 
	 * 
	 * @param state
	 */
	public void setDisplayPrintMode(boolean state) {
		printMode = state;
	}

	/**
	 * Returns whether this label displays a printer, media, and print mode
	 * 
	 * @return returns true if the label displays printer, media, and print mode
	 */
	public boolean displayPrintMode() {
		return printMode;
	}
	
	private String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}
}
