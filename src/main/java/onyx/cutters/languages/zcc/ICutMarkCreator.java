package onyx.cutters.languages.zcc;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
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
import javax.swing.SwingConstants;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ShapeAnnotation;
import onyx.framework.media.jai.operator.AnnotatorDescriptor;
import onyx.framework.utils.JAICreator;

/**
 * Creates and draws an iCut registration cut mark.
 */
@LanguageResourceKey("cutters/icut")
public class ICutMarkCreator
{
	/** Default width of the stroke that draws the iCut registration mark. */
	private static final float strokeWidth = 3f;
	/**
	 * Never null once constructed: both constructors assign it, and setType rejects null, so
	 * toString, equals and hashCode can dereference it without checks.
	 */
	private MarkTypes markType;

	/**
	 * Constructor. markType is initialized to be a filled circle.
	 */
	public ICutMarkCreator()
	{
		markType = MarkTypes.FILL_CIRCLE;
	}
	
	/**
	 * Parameterized constructor.
	 *
	 * @param markType	the type of mark that this creator will be creating
	 */
	public ICutMarkCreator(MarkTypes markType)
	{
		// Goes through setType so a null argument fails here with IllegalArgumentException rather
		// than later in toString or equals.
		this.setType(markType);
	}
	
	/**
	 * Returns the type of mark that this creator will create.
	 *
	 * @return	the type
	 */
	public MarkTypes getType() { return this.markType; }

	/**
	 * Sets the type of mark that this creator will create.
	 *
	 * @param markType	the type
	 */
	public void setType(MarkTypes markType)
	{
		if (markType == null)
		{
			throw new IllegalArgumentException("Mark type cannot be null");
		}
		else
		{
			this.markType = markType;
		}
	}

	/**
	 * Called by UI components to display the name of this mark.
	 *
	 * @return	the name of this mark
	 */
	public String toString()
	{
		return markType.toString();
	}
	
	/**
	 * Fills out a combo box with the names of all the types of marks.
	 *
	 * @param selectedMark	selects this mark type
	 * @return the combo box for mark types
	 */
	public static final JComboBox<ICutMarkCreator> getAllTypesCombo(ICutMarkCreator selectedMark)
	{
		// Each item is a fresh creator per mark type; selection matches by type, not by identity
		// with selectedMark.
		JComboBox<ICutMarkCreator> combo = new JComboBox<ICutMarkCreator>();
		combo.setOpaque(false);
		combo.setFocusable(false);
		combo.setRenderer(new ICutMarksComboBoxRenderer());
		for (MarkTypes markType : MarkTypes.values())
		{
			ICutMarkCreator markCreator = new ICutMarkCreator(markType);
			combo.addItem(markCreator);
			// selectedMark must not be null; a null argument throws NullPointerException on the
			// first loop pass.
			if (markType == selectedMark.getType())
			{
				combo.setSelectedItem(markCreator);
			}
		}
		
		Dimension size = combo.getPreferredSize();
		// Widens the combo to at least 80 pixels; a wider preferred width is kept as is.
		size.width = size.width < 80 ? 80 : size.width;
		combo.setPreferredSize(size);
		// Pinning maximum and minimum to the preferred size stops layouts from stretching or
		// squeezing the combo.
		combo.setMaximumSize(size);
		combo.setMinimumSize(size);
		
		return combo;
	}
	
	/**
	 * Returns a buffered image of a mark measured and shaped as per the dimensions size.
	 *
	 * @param size	the size of the mark. Corresponds to the size of the bounding rectangle.
	 * @param foreColor the color of the mark
	 * @param backColor the color of the cutmarkcreator's background
	 */
	public BufferedImage getBufferedImage(Dimension size, Color foreColor, Color backColor)
	{
		//Set magnification to 1
		return getBufferedImage(size, foreColor, backColor, 1d);
	}

	/**
	 * Returns a buffered image of a mark measured and shaped as per the dimensions size.
	 *
	 * @param size		the size of the mark. Corresponds to the size of the bounding rectangle.
	 * @param foreColor	the color of the mark
	 * @param backColor	the color of the cutmarkcreator's background
	 * @param magnification	the extent to which the actual dimensions of the drawn mark are to be increased from size
	 */
	public BufferedImage getBufferedImage(Dimension size, Color foreColor, Color backColor, double magnification)
	{
		// The annotations are placed from the origin, so their union starts at (0,0) and sizes the
		// image below.
		Collection<Annotation> annotations = getAnnotations(this, size, foreColor, backColor, magnification);
	
		// Starting from an empty rectangle at the origin keeps (0,0) in the union; with no
		// annotations the image would be 0 by 0, which BufferedImage rejects.
		Rectangle placement = new Rectangle(0, 0, 0, 0);
		for (Annotation annotation : annotations)
		{
			placement.add(annotation.getPlacement());
		}
	
		BufferedImage temp = new BufferedImage(placement.width, placement.height, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D graphics = temp.createGraphics();
		graphics.setColor(backColor);
		// The background fill is what shows around the mark; in the combo renderer it matches the
		// cell background so the icon blends in.
		graphics.fillRect(0, 0, placement.width, placement.height);
		graphics.dispose();
	
		RenderedOp src = JAICreator.convertToRGB(temp, null);
	
		// Registers the Annotator operation before JAI.create looks it up by name.
		AnnotatorDescriptor.initialize();
	
		ParameterBlockJAI pb = new ParameterBlockJAI("Annotator");
		pb.setSource(src, 0);
		pb.setParameter("annotations", annotations);
		// The source sits at the placement origin, so annotation coordinates map straight onto
		// image pixels.
		pb.setParameter("sourcePlacements", new Point[] {new Point(placement.x, placement.y)});
	
		return JAI.create("Annotator", pb, CacheManager.getCacheHint("DEFAULT_CACHE")).getAsBufferedImage();
	}

	/**
	 * Returns the annotations needed to draw the mark.
	 *
	 * @param creator	the mark
	 * @param size		the size of the mark. Corresponds to the size of the bounding rectangle.
	 * @param foreColor	the color of the mark
	 * @param backColor	the color of the cutmarkcreator's background
	 * @param magnification	the extent to which the actual dimensions of the drawn mark are to be increased from size
	 * @return			shapes needed to draw the mark
	 */
	private Collection<Annotation> getAnnotations(ICutMarkCreator creator, Dimension size, Color foreColor, Color backColor, double magnification)
	{
		Collection<Annotation> annotations = new LinkedList<Annotation>();
		// Truncates toward zero: magnification 1 gives 3, 0.5 gives 1 (from 1.5), 0.2 would give 0
		// and is raised to 1 below.
		int actualStrokeWidth = (int)(magnification * strokeWidth);
		// Keeps the stroke at least one pixel wide so a small magnification still draws a visible
		// outline.
		if ((magnification * strokeWidth) < 1)
			actualStrokeWidth = 1;
			
		BasicStroke markStroke = new BasicStroke(actualStrokeWidth);
		RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Shape shape = null;
		switch (creator.getType())
		{
			case OPEN_CIRCLE:
				//The stroke is drawn centred on the outline, so shrink the circle to keep the whole stroke inside the bounds
				shape = new Ellipse2D.Double(0, 0, size.width - (1.25 * actualStrokeWidth), size.height - (1.25 * actualStrokeWidth));
				// Drawn unfilled with the stroke; with a 20 by 20 size and stroke 3 the circle is
				// 16.25 by 16.25.
				annotations.add(new ShapeAnnotation(shape, null, foreColor, markStroke, false, hints));
				break;
			case FILL_CIRCLE:
			// Any type not listed falls back to a filled circle, which is also the default type.
			default:
				// Size is used unscaled here; magnification only affects the stroke width.
				shape = new Ellipse2D.Double(0, 0, size.width, size.height);
				annotations.add(new ShapeAnnotation(shape, null, foreColor, markStroke, true, hints));
				break;
		}
		return annotations;
	}
	
	/**
	 * Overrides the equals() method to compare two mark creators
	 * @param obj the object to be tested for equality
	 */
	public boolean equals(Object obj)
	{
		if (null == obj)
		{
			return false;
		}
		
		if (! (obj instanceof ICutMarkCreator))
		{
			return false;
		}
		else
		{
			// Equality depends only on the mark type, matching hashCode, so creators built
			// separately for the same type compare equal.
			if (this == obj)
			{
				return true;
			}
			ICutMarkCreator otherMark = (ICutMarkCreator)obj;
			if (!this.markType.equals(otherMark.markType))
			{
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Overriding java.lang.Object.hashCode()
	 */
	public int hashCode()
	{
		return this.markType.hashCode();
	}
	
	/**
	 * Convenience function that retrieves its specified localized string from the resource bundle.
	 *
	 * @param key	the key of the localized string to be got.
	 * @return		the localized string.
	 */
	protected static String getString(String key)
	{
		ResourceProvider provider = ResourceProvider.Factory.getInstance();
		return provider.getString(ICutMarkCreator.class, key);
	}

	/**
	 * Renders cutmarkcreators for use in comboboxes.
	 */
	static class ICutMarksComboBoxRenderer extends JLabel implements ListCellRenderer<ICutMarkCreator>
	{
		/** Nondeterministic serial version UID generated **/
		private static final long serialVersionUID = -5612199823653773085L;
		
		/*
		 * Constructor.
		 */
		public ICutMarksComboBoxRenderer()
		{
			this.setOpaque(true);
			this.setHorizontalAlignment(SwingConstants.LEFT);
			this.setVerticalAlignment(SwingConstants.CENTER);
		}
		
		/* Returns a label that has both a string and an icon.
		 * @param list the list whose cells with this renderer will be drawn
		 * @param value the cutmarkcreator whose string and icon will be returned
		 * @param index the index of the list cell being drawn
		 * @param isSelected if the cell being drawn is selected
		 * @param cellHasFocus if the cell being drawn has focus
		 * @return the renderer (this)
		 */
		public Component getListCellRendererComponent(JList<? extends ICutMarkCreator> list, ICutMarkCreator value,
													   int index, boolean isSelected, boolean cellHasFocus)
		{
			if (isSelected)
			{
				// A renderer label is reused for every cell, so both colors must be reset on each
				// call or a previous selection's colors would leak into other cells.
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			
			ICutMarkCreator cutMark = value;
			setText(cutMark.toString());
			// Passes the just-set background so the icon's fill matches the selected or unselected
			// cell color.
			setIcon(getIcon(cutMark, getBackground()));
			return this;
		}
		
		/**
		 * Returns an icon of a cutmarkcreator
		 *
		 * @param cutMark		the cutmarkcreator that the icon is to show
		 * @return				the icon
		 */
		private ImageIcon getIcon(ICutMarkCreator cutMark, Color backColor)
		{
			Dimension size = new Dimension(20, 20);
			// A new image is built through JAI on every cell paint; the mark is drawn in black at
			// 20 by 20.
			return new ImageIcon(cutMark.getBufferedImage(size, Color.BLACK, backColor));
		}

	}

	/**
	 * Enumerator for the kinds of cut marks the application can generate
	 */
	public enum MarkTypes
	{
		/** Mark consisting of a filled circle */
		FILL_CIRCLE(ICutMarkCreator.getString("type_filled_circle")),
		
		/** Mark consisting of an open circle */
		OPEN_CIRCLE(ICutMarkCreator.getString("type_open_circle"));
			
		/** the identifier of each enum constant */
		private String identifier;
			
		/** Constructor */
		private MarkTypes(String identifier)
		{
			this.identifier = identifier;
		}
		
		/** Called by Swing components who wish to display a friendly name */
		public final String toString()
		{
			return this.identifier;
		}
		
	}
}
