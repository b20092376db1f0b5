package onyx.cutters.elitron;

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
 * ElitronMarkCreator supports the selected types of cut marks.
 */
public class ElitronMarkCreator {
	/**
	 * Base stroke in pixels before zooming.
	 */
	private static final float strokeWidth = 3f; 
	
	public enum MarkTypes{
		FILL_CIRCLE (ElitronCutter.getString("type_filled_circle")),
		OPEN_CIRCLE (ElitronCutter.getString("type_open_circle"));
		
		private String identifier;
		
		/**
		 * Names come from the localized strings when the enum loads, so toString shows the user's
		 * language.
		 */
		private MarkTypes(String s){
			identifier = s;
		}
		public final String toString(){
			return identifier;
		}
	}
	private MarkTypes markType;

	/**
	 * Constructor
	 *
	 * Creates ElitronMarkCreator with FILL_CIRCLE as type
	 */
	public ElitronMarkCreator(){
		markType = MarkTypes.FILL_CIRCLE;
	}
	
	/**
	 * Constructor
	 * 
	 * Creates ElitronMarkCreator with given mark type
	 * 
	 * @param type mark type
	 */
	public ElitronMarkCreator(MarkTypes type){
		setType(type);
	}

	/**
	 * Get mark type.
	 *
	 * @return mark type
	 */
	public MarkTypes getType(){
		return markType;
	}

	/**
	 * Set mark type.
	 * 
	 * @param type type of cut mark to be used
	 */
	public void setType(MarkTypes type){
		// Rejects null so toString, equals and hashCode can rely on a type being set.
		if (type==null)
			throw new IllegalArgumentException("Mark type cannot be null");
		markType = type;
	}


	/** for combo box.
	 *
	 * @return string describing mark 
	 */
	public String toString(){
		return markType.toString();
	}


	/**
	 * Returns JComboBox for all mark types
	 * 
	 * @param selectedItem starting selected item
	 * @return combo box which can be used to change the mark type
	 */
	public static final JComboBox<ElitronMarkCreator> getAllTypesCombo(ElitronMarkCreator selectedItem){
		JComboBox<ElitronMarkCreator> cutTypeCombo = new JComboBox<ElitronMarkCreator>();
		cutTypeCombo.setOpaque(false);
		cutTypeCombo.setFocusable(false);
		cutTypeCombo.setRenderer(new ICutMarksComboBoxRenderer());

		MarkTypes[] validTypes = MarkTypes.values();
		for(MarkTypes t : validTypes){
			ElitronMarkCreator nw = new ElitronMarkCreator(t);
			cutTypeCombo.addItem(nw);
			// Compares by type, since each entry is a new creator; a null selectedItem throws
			// here.
			if(t == selectedItem.getType())
				cutTypeCombo.setSelectedItem(nw);
		}

		Dimension pref = cutTypeCombo.getPreferredSize();
		// Enforces a width of at least 80 pixels, then fixes the size so layouts cannot stretch or
		// shrink it.
		pref.width = pref.width < 80 ? 80: pref.width;
		cutTypeCombo.setPreferredSize(pref);
		cutTypeCombo.setMaximumSize(pref);
		cutTypeCombo.setMinimumSize(pref);
		return cutTypeCombo;
	}
	
	/**
	 * Get BufferedImage of current mark.
	 * 
	 * @param size of mark to be generated 
	 * @param color for mark
	 * @param bkGroundColor for mark
	 */
	public BufferedImage getBufferedImage(Dimension size, Color color, Color bkGroundColor){
		return getBufferedImage(size, color, bkGroundColor, 1);
	}
	
	/**
	 * Get BufferedImage of current mark.
	 * 
	 * @param size of mark to be generated 
	 * @param color for mark
	 * @param bkGroundColor for mark
	 * @param zoomFactor to zoom the generated mark 
	 */
	public BufferedImage getBufferedImage(Dimension size, Color color, Color bkGroundColor, double zoomFactor){
		Collection<Annotation> annotations = getAnnotations(this, size, color, bkGroundColor, zoomFactor);
		// Starts at the origin, so the bounds always include (0,0) as well as every annotation.
		Rectangle r = new Rectangle(0, 0, 0, 0);
		for (Annotation annotation : annotations) {
			r.add(annotation.getPlacement());
		}
		// Sized to the union of the shapes; an empty collection would give a zero-size image,
		// which the constructor rejects.
		BufferedImage image = new BufferedImage(r.width, r.height, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g = image.createGraphics();
		g.setColor(bkGroundColor);
		g.fillRect(0, 0, r.width, r.height);
		g.dispose();
		// Converted to RGB so the annotator works on a plain colour source with the background
		// already filled.
		RenderedOp source = JAICreator.convertToRGB(image, null);

		// Registers the Annotator operation before JAI.create looks it up by name.
		AnnotatorDescriptor.initialize();

		ParameterBlockJAI pb = new ParameterBlockJAI("Annotator"); //$NON-NLS-1$
		pb.setSource(source, 0);
		pb.setParameter("annotations", annotations); //$NON-NLS-1$
		int minX = r.x;
		int minY = r.y;
		// Places the source at the bounds' top-left so annotations line up with the canvas.
		pb.setParameter("sourcePlacements", new Point[]{new Point(minX, minY)}); //$NON-NLS-1$

		RenderedOp annotatedImage = JAI.create("Annotator", pb, CacheManager.getCacheHint("DEFAULT_CACHE")); //$NON-NLS-1$
		return annotatedImage.getAsBufferedImage();
	}

	/*
	 * Get annotations for the Mark.
	 */
	private Collection<Annotation> getAnnotations( ElitronMarkCreator creator, Dimension size, Color markColor, Color bgColor, double zoomFactor){

		Collection<Annotation> annotations = new LinkedList<Annotation>();
		// Scales the stroke with zoom but never below 1 pixel, e.g. zoom 0.2 gives 0.6, raised to
		// 1; zoom 2.5 gives 7.5, truncated to 7.
		int strokeSize = (zoomFactor*strokeWidth) < 1 ? 1 : (int)(zoomFactor*strokeWidth);
		BasicStroke stroke = new BasicStroke(strokeSize);
		RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		switch (creator.getType()){
			case OPEN_CIRCLE:
				// Shrinks the outline by 1.25 strokes so the stroked ring stays within the
				// requested size.
				Ellipse2D.Double s1 = new Ellipse2D.Double(0, 0, size.width-((1.25*strokeSize)), size.height-((1.25*strokeSize)));
				annotations.add(new ShapeAnnotation(s1, null, markColor, stroke, false, hints));
				break;
			case FILL_CIRCLE:
			// Any other type is drawn as a filled circle.
			default:
				Ellipse2D.Double s2 = new Ellipse2D.Double(0, 0, size.width, size.height);
				annotations.add(new ShapeAnnotation(s2, null, markColor, stroke, true, hints));
		}

		return annotations;

	}

	/**
	 * Equality rests on mark type only, which the combo box relies on to match items.
	 */
	public boolean equals(Object obj){
		if(obj == null || !(obj instanceof ElitronMarkCreator))
			return false;

		if(this == obj)
			return true;

		ElitronMarkCreator creator = (ElitronMarkCreator)obj;
		if(!markType.equals(creator.markType)){
			return false;
		}
		return true;
	}
	
	/**
	 * Consistent with equals: only the mark type counts.
	 */
	public int hashCode(){
		return markType.hashCode();
	}

	private static class ICutMarksComboBoxRenderer extends JLabel implements ListCellRenderer<ElitronMarkCreator> {
		private static final long serialVersionUID = 9002892631296897535L;

		public ICutMarksComboBoxRenderer(){

			setOpaque(true);
			setHorizontalAlignment(LEFT);
			setVerticalAlignment(CENTER);

		}


		/*
		 * This method finds the image and text corresponding to the selected value and returns the label, set up to display the text and image.
		 */
		public Component getListCellRendererComponent(JList<? extends ElitronMarkCreator> list, ElitronMarkCreator value, int index, boolean isSelected, boolean cellHasFocus) {

			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			//Set the icon and text.
			ElitronMarkCreator creator = value;
			setText(creator.toString());
			// Renders a fresh 20 by 20 icon on every call, using the current row background so the
			// icon blends in.
			setIcon(getIcon(creator, getBackground()));

			return this;
		}

		private ImageIcon getIcon(ElitronMarkCreator creator, Color bkGroundColor){
			return new ImageIcon(creator.getBufferedImage(new Dimension(20,20), Color.BLACK, bkGroundColor));
		}
	}
}
/* vim: set ts=4 noexpandtab: */
