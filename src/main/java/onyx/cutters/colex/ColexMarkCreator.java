package onyx.cutters.colex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.LinkedList;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ShapeAnnotation;
import onyx.framework.media.jai.operator.AnnotatorDescriptor;
import onyx.framework.utils.JAICreator;

/**
 * Represents a cut mark type, and enables users to choose different ones.
 */
public class ColexMarkCreator {

	/**
	 * A list of possible types the mark could be. This list should be
	 * appended as the range of possible mark types increases.
	 *
	 */
	public enum MarkTypes {
		/**
		 * The display names come from localized strings; toString returns them, so the combo box
		 * shows the localized text.
		 */
		FILL_CIRCLE(ColexCutter.getString("type_filled_circle")), OPEN_CIRCLE(ColexCutter.getString("type_open_circle")),
		
		;
		
		//The common name for showing this mark
		private String identifier;
		/**
		 * The constructor to make a mark ID.
		 * 
		 * @param identifier the external name of a shape
		 */
		private MarkTypes(String identifier) {this.identifier = identifier;}
		
		/**
		 * Returns the external, ui name of the mark. 
		 */
		public final String toString() { return identifier;	}
	}
	
	/**
	 * The size of the stroke to be used when drawing the mark.
	 */
	private static final float strokeWidth = 3.0f;
	
	/**
	 * The current mark type
	 */
	private MarkTypes markType;

	
	//Constructors and simple class methods
	/**
	 * The default constructor. Returns a type of <code>MarkTypes.FILL_CIRCLE</code>.
	 */
	public ColexMarkCreator() {markType = MarkTypes.FILL_CIRCLE;}
	
	/**
	 * The constructor to build a new mark that is the given mark type.
	 */
	public ColexMarkCreator(MarkTypes charType) {setType(charType);}

		
	/**
	 * Returns the mark type that is represented by this CutMarkCreator.
	 */
	public MarkTypes getType() { return markType; }
	
	/**
	 * Sets the mark type that this CutMarkCreator represents. 
	 */
	public void setType(MarkTypes charType) { 
		// A null type is rejected so that toString, equals and hashCode can dereference markType.
		if (charType == null)
			throw new IllegalArgumentException("Mark type cannot be null");
		markType = charType;
		}


	/**
	 * Returns a string representation. This is the string which is shown in the UI.
	 */
	public String toString() { 
		return markType.toString();
	}

	
	//Static Methods
	/**
	 * Creates a combo box where you can choose the current mark.
	 * 
	 * @param current The current mark type
	 */
	public static final JComboBox<ColexMarkCreator> getAllTypesCombo(
			ColexMarkCreator current) {
		JComboBox<ColexMarkCreator> list = new JComboBox<ColexMarkCreator>();
		list.setOpaque(false);
		list.setFocusable(false);
		list.setRenderer(new ICutMarksComboBoxRenderer());
		
		for (MarkTypes item : MarkTypes.values()) {
			
			ColexMarkCreator creator = new ColexMarkCreator(item);
			list.addItem(creator);
			// Matching is done by type, not by identity, so a new creator for the current type is
			// selected. A null current throws NullPointerException.
			if (item == current.getType())
				list.setSelectedItem(creator);
			}
		Dimension dim = list.getPreferredSize();
		// The width is kept at 80 pixels or more. Fixing the minimum, preferred and maximum sizes
		// stops layouts from resizing the box.
		dim.width = (dim.width < 80 ? 80 : dim.width);
		list.setPreferredSize(dim);
		list.setMaximumSize(dim);
		list.setMinimumSize(dim);
		return list;
	}

	//Instance methods to create the images 
	/**
	 * Returns an image based on the CutMark settings, at an arbitrary size.
	 * 
	 * @param imgSize
	 *            Size to make the image, in pixels
	 * @param shapeColor
	 *            The color of the shape portion of the mark.
	 * @param bgColor
	 *            The color of the background of the image.
	 * @return The image containing the shape of the CutMark.
 	 */
	public BufferedImage getBufferedImage(Dimension imgSize, Color shapeColor, Color bgColor) {
		return getBufferedImage(imgSize, shapeColor, bgColor,1);
	}
	/**
	 * Returns an image based on the CutMark settings, at an arbitrary size.
	 * 
	 * @param imgSize
	 *            Size to make the image, in pixels
	 * @param shapeColor
	 *            The color of the shape portion of the mark.
	 * @param bgColor
	 *            The color of the background of the image.
	 * @return The image containing the shape of the CutMark.
 	 */
	public BufferedImage getBufferedImage(Dimension imgSize, 
			Color shapeColor, Color bgColor, double zoom) {
		
		//Adding annotations and initiating the JAI Pipe
		Collection<Annotation> annotations = getAnnotations(this,
				imgSize, shapeColor, bgColor, zoom);

		//Create a new resizable rectangle... there's probably a better way
		Rectangle rect = new Rectangle(0,0,0,0);
		// The image is sized to the union of all annotation placements, starting from the empty
		// rectangle at the origin. This can differ from the requested size.
		for(Annotation ann : annotations) {
			rect.add(ann.getPlacement());
		}
		
		//Prepare a blank image
		BufferedImage background = new BufferedImage(rect.width, rect.height,
				BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g = background.createGraphics();
		g.setColor(bgColor);
		// The background is filled before conversion so that areas outside the shape show bgColor.
		g.fillRect(0, 0, rect.width, rect.height);
		g.dispose();
		RenderedOp bg_img = JAICreator.convertToRGB(background, null);

		//Configuring JAI source for the annotation
		AnnotatorDescriptor.initialize();

		ParameterBlockJAI JAIPB = new ParameterBlockJAI("Annotator");	

		JAIPB.setSource(bg_img, 0);

		JAIPB.setParameter("annotations", annotations);
		JAIPB.setParameter("sourcePlacements",
				new Point[] {new Point(rect.x, rect.y)});

		RenderedOp op = JAI.create("Annotator", JAIPB,
				CacheManager.getCacheHint("DEFAULT_CACHE"));
		return op.getAsBufferedImage();
	}

	/**
	 * Returns a variety of Annotations which cover the chosen types. All
	 * Annotations are placed at the Point (0,0).
	 * 
	 * @param creator
	 *            The ColexMarkCreator which represents the type of shape
	 * @param size
	 *            The actual size of the control to be sure to pass out
	 * 			 the shape in an equal bounding box.
	 * @param color
	 *            The color to make the shape
	 * @param background
	 *            The color of the background
	 * @return A set of Annotations, drawn around the mark type given.
	 */
	private Collection<Annotation> getAnnotations(ColexMarkCreator creator,
			Dimension size, Color color, Color background, double zoom) {
		
		Collection<Annotation> annos = new LinkedList<Annotation>();
		
		// The stroke width scales with zoom but never drops below 1 pixel. For example, zoom 0.2
		// gives 0.6, which is raised to 1.
		double scale = strokeWidth*zoom;
		if (scale < 1)
			scale = 1;
		// Truncated to whole pixels, so a scale of 4.5 gives a 4 pixel stroke.
		int squareSize = (int) (scale);
		BasicStroke strokeDash = new BasicStroke(squareSize);
		RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON);

		switch (creator.getType()) {
		case OPEN_CIRCLE: 
			// The open circle is shrunk by 1.25 stroke widths so its outline stays inside the
			// image. With a 20 pixel size and a 3 pixel stroke, the circle is 16.25 pixels.
			Ellipse2D.Double outerCircle = new Ellipse2D.Double(
					0, 0, 
					size.width - 1.25 * (squareSize), size.height - 1.25 * (squareSize));
			annos.add(new ShapeAnnotation(outerCircle, null, color, strokeDash, false, rh));
			break;

		case FILL_CIRCLE:
		// Unknown types fall through to the filled circle.
		default: outerCircle = new Ellipse2D.Double(
				0,
				0,
				size.width,
				size.height);
			annos.add(new ShapeAnnotation(outerCircle, null, color, strokeDash, true, rh));
		}
		return annos;
	}

	
	//Overrided methods
	/**
	 * Two creators are equal when their mark types are equal.
	 */
	public boolean equals(Object o) {
		// This is consistent with hashCode: both depend only on markType.
		if (o == null || !(o instanceof ColexMarkCreator))		
			return false;
		
		if (this == o)
			return true;
		ColexMarkCreator item = (ColexMarkCreator)o;
		if (!this.markType.equals(item.markType))
			return false;
		
		return true;
	}
	
	/**
	 * @return The hash code of the mark type.
	 */
	public int hashCode() {
		
		return markType.hashCode();
	}
	
	/**
	 * An override to ListCellRenderer<ColexMarkCreator>, which allows various shapes to
	 * be visually shown in a JList
	 *
	 */
	private static class ICutMarksComboBoxRenderer extends JLabel 
			implements ListCellRenderer<ColexMarkCreator> {

		/**
		 * serial ID
		 */
		private static final long serialVersionUID = -3062768655438499785L;

		public ICutMarksComboBoxRenderer() {
			setOpaque(true);
			setHorizontalAlignment(LEFT);
			setVerticalAlignment(CENTER);

		}

		public Component getListCellRendererComponent(
	 	       JList<? extends ColexMarkCreator> list,
	 	       ColexMarkCreator value,
	 	       int index,
	 	       boolean isSelected,
	 	       boolean cellHasFocus)
	 	   {
		 		if (isSelected) {
	 				setBackground(list.getSelectionBackground());
	 				setForeground(list.getSelectionForeground());
	 			} else {
	 				setBackground(list.getBackground());
	 				setForeground(list.getForeground());
	 			}
	 			ColexMarkCreator item = value;
	 			setText(item.toString());
	 			// The icon is redrawn on every render, using the cell's current background.
	 			setIcon(getIcon(item, getBackground()));

	 			return this;
	 	   }
		
		/**
		 * Returns an icon showing the mark.
		 */
		private ImageIcon getIcon(ColexMarkCreator c, Color background) {
			
			// Icons are rendered at a fixed 20 by 20 pixels, at zoom 1.
			return new ImageIcon(c.getBufferedImage(new Dimension(20,20), Color.BLACK, background));
		}
	
	}
 
}
