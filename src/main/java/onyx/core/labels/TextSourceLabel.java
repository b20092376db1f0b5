package onyx.core.labels;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.RenderingHints;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

import onyx.core.padding.Padding;
import onyx.core.printer.PrinterSettings;
import onyx.core.source.ISource;
import onyx.core.source.ISourceTile;
import onyx.core.source.variabledata.TextAnnotationProperties;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.TextAnnotation;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.FontUtil;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

/**
 * The text label of a source: a comment and the chosen pieces of job information (date and time,
 * image name, colour profiles, size, tile row and column, copy number, printer and mode), printed
 * in the chosen font above or below each tile.
 */
@LanguageResourceKey("core/labels")
public class TextSourceLabel implements ITextSourceLabel {

	private boolean enableLabels;
	private String comment;
	private ISourceLabel.Location location;
	/** Distance between the image and the label in whole millimetres. */
	private int labelDistance;
	private boolean dateTime;
	private boolean imageName;
	private boolean profiles;
	private boolean widthHeight;
	private boolean rowCol;
	private boolean copyCount;
	private boolean printMode;
	private TextAnnotationProperties properties;

	/**
	 * A disabled label below the image showing the image name and the date and time.
	 */
	public TextSourceLabel() {
		this.enableLabels = false;
		this.comment = "";
		this.location = ISourceLabel.Location.BOTTOM;
		this.labelDistance = 0;
		this.dateTime = true;
		this.imageName = true;
		this.properties = new TextAnnotationProperties();
	}

	@Override
	public Padding getPadding(ImageDimension imageSize, ISourceTile tile) {
		if (!enableLabels) {
			return new Padding(0, 0, 0, 0);
		}
		Resolution res = imageSize.getResolution();
		TextAnnotation text = getTextAnnotation(getLabelText(imageSize, tile), 0, 0, imageSize.getWidthPixels(), res);
		int padding = res.pixels2mmY(text.getTextHeight()) + labelDistance * 100;
		// As with the other source labels, only the top has its own place; every other location
		// puts the label below the image.
		if (location == ISourceLabel.Location.TOP) {
			return new Padding(padding, 0, 0, 0);
		}
		return new Padding(0, padding, 0, 0);
	}

	@Override
	public Annotation getAnnotation(ImageDimension imageSize, ISourceTile tile, Padding padding) {
		Resolution res = imageSize.getResolution();
		if (!enableLabels) {
			// An invisible annotation, so callers always get one to add.
			return new TextAnnotation(" ", 0, 0, 0, 0, null, new Color(0, 0, 0, 0), null, null);
		}
		int x = res.mm2PixelsX(padding.getLeftPad());
		int y;
		if (location == ISourceLabel.Location.TOP) {
			y = res.mm2PixelsY(padding.getTopPad());
		} else {
			y = res.mm2PixelsY(padding.getTopPad() + padding.getBottomPad() + labelDistance * 100) + imageSize.getHeightPixels();
		}
		return getTextAnnotation(getLabelText(imageSize, tile), x, y, imageSize.getWidthPixels(), res);
	}

	private TextAnnotation getTextAnnotation(String text, int x, int y, int width, Resolution res) {
		Font font = FontUtil.getFont(new Font(properties.fontName, Font.PLAIN, 12), properties.fontSize, res);
		RenderingHints hints = new RenderingHints(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		hints.add(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
		return new TextAnnotation(text, x, y, width, 0, font, properties.foregroundColor, properties.foregroundColor, hints);
	}

	/**
	 * The text of the label for a tile.
	 */
	private String getLabelText(ImageDimension imageSize, ISourceTile tile) {
		StringBuilder label = new StringBuilder();
		if (comment != null && comment.length() > 0) {
			label.append(comment);
		}
		ISource source = (tile != null) ? tile.getSource() : null;
		if (imageName && source != null && source.getInputFile() != null) {
			append(label, "[" + getString("image") + " " + source.getInputFile().getName() + "]");
		}
		if (dateTime) {
			DateFormat d = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
			DateFormat t = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
			Calendar c = Calendar.getInstance();
			append(label, "[" + getString("date") + " " + d.format(c.getTime()) + ", "
					+ getString("time") + " " + t.format(c.getTime()) + "]");
		}
		if (profiles && source != null && source.getCCXData() != null) {
			append(label, "[" + getString("profiles") + " " + source.getCCXData().toString() + "]");
		}
		if (widthHeight) {
			int width = imageSize.getWidthmm();
			int height = imageSize.getHeightmm();
			if (tile != null && tile.getImgSize() != null) {
				width = tile.getImgSize().width;
				height = tile.getImgSize().height;
			}
			append(label, "[" + getString("width") + " " + formatLength(width) + ", "
					+ getString("height") + " " + formatLength(height) + "]");
		}
		if (rowCol && tile != null && tile.getIndex() != null) {
			Point index = tile.getIndex();
			append(label, "[" + getString("row") + " " + (index.y + 1) + ", "
					+ getString("column") + " " + (index.x + 1) + "]");
		}
		if (copyCount && tile != null) {
			append(label, "[" + getString("copy") + " " + (tile.getCopy() + 1) + "]");
		}
		if (printMode) {
			PrinterSettings settings = new PrinterSettings();
			if (settings.getPrinter() != null) {
				append(label, "[" + getString("printer") + " " + settings.getPrinterName() + ", "
						+ getString("media") + " " + settings.getMediaName() + ", "
						+ getString("mode") + " " + settings.getModeName() + "]");
			}
		}
		return label.toString();
	}

	private static void append(StringBuilder label, String text) {
		if (label.length() > 0) {
			label.append(' ');
		}
		label.append(text);
	}

	/**
	 * A length in hundredths of a millimetre, in the units and precision the user chose.
	 */
	private static String formatLength(int length) {
		DecimalFormat f = new DecimalFormat();
		int precision = Integer.parseInt(OnyxApp.getProperty("precision", "2"));
		f.setMinimumFractionDigits(precision);
		f.setMaximumFractionDigits(precision);
		if (Boolean.parseBoolean(OnyxApp.getProperty("metric"))) {
			return f.format(length / 1000.0) + " cm";
		}
		return f.format(UnitConvert.mm2inches(length)) + " in";
	}

	private static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(TextSourceLabel.class, key);
	}

	public boolean isEnableLabels() {
		return enableLabels;
	}

	public void setEnableLabels(boolean enableLabels) {
		this.enableLabels = enableLabels;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public ISourceLabel.Location getLabelLocation() {
		return location;
	}

	public void setLabelLocation(ISourceLabel.Location location) {
		this.location = location;
	}

	/**
	 * @return the distance between the image and the label in whole millimetres
	 */
	public int getLabelDistance() {
		return labelDistance;
	}

	public void setLabelDistance(int labelDistance) {
		this.labelDistance = labelDistance;
	}

	public boolean displayDateTime() {
		return dateTime;
	}

	public void setDisplayDateTime(boolean state) {
		this.dateTime = state;
	}

	public boolean displayImageName() {
		return imageName;
	}

	public void setDisplayImageName(boolean state) {
		this.imageName = state;
	}

	public boolean displayProfiles() {
		return profiles;
	}

	public void setDisplayProfiles(boolean state) {
		this.profiles = state;
	}

	public boolean displayWidthHeight() {
		return widthHeight;
	}

	public void setDisplayWidthHeight(boolean state) {
		this.widthHeight = state;
	}

	public boolean displayRowCol() {
		return rowCol;
	}

	public void setDisplayRowCol(boolean state) {
		this.rowCol = state;
	}

	public boolean displayCopyCount() {
		return copyCount;
	}

	public void setDisplayCopyCount(boolean state) {
		this.copyCount = state;
	}

	public boolean displayPrintMode() {
		return printMode;
	}

	public void setDisplayPrintMode(boolean state) {
		this.printMode = state;
	}

	public TextAnnotationProperties getProperties() {
		return properties;
	}

	public void setProperties(TextAnnotationProperties properties) {
		this.properties = properties;
	}

	@Override
	public TextSourceLabel clone() {
		try {
			TextSourceLabel copy = (TextSourceLabel) super.clone();
			copy.properties = new TextAnnotationProperties(properties);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
