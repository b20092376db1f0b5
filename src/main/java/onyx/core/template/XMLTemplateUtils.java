/*
 * Reads image templates through a shared TemplateParser and writes them back as UTF-8 XML built by
 * hand, one string fragment at a time. Saving emits an ImageTemplate root carrying the name and a
 * units attribute, then Size, Rotation, Fit and BackgroundColor children, then one Cell element
 * per template cell holding its Placement rectangle. String attribute values pass through
 * XMLUtil.sanitizeXMLString, while integer values are written as plain decimals. The save methods
 * report failure by logging and returning false rather than throwing.
 */
package onyx.core.template;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

/**
 * Load templates from and save templates to an XML file.
 */
public class XMLTemplateUtils
{
    /**
     * One parser instance is shared by all three load overloads.
     */
    private static TemplateParser parser = new TemplateParser();
	
    public static IImageTemplate loadXMLTemplate(String absolutePathToFile)
    {
	    return parser.parse(absolutePathToFile);
    }
    
    public static IImageTemplate loadXMLTemplate(File file)
    {
	    return parser.parse(file);
    }
    
    public static IImageTemplate loadXMLTemplate(InputStream inputStream)
    {
    	return parser.parse(inputStream);
    }
    
    /**
     * Wraps the path in a File and delegates, so results and logging match the File overload.
     */
    public static boolean saveXMLTemplate(IImageTemplate template, String absolutePathname)
    {
    	return saveXMLTemplate(template, new File(absolutePathname));
    }
    
    public static boolean saveXMLTemplate(IImageTemplate template, File file)
    {
    	try
    	{
	    	// FileOutputStream creates or truncates the target; a missing directory or an
	    	// unwritable path raises FileNotFoundException, which is caught below and turned into
	    	// a false return.
	    	FileOutputStream fileOut = new FileOutputStream(file);
	    	BufferedOutputStream bufferedOut = new BufferedOutputStream(fileOut);
	        OutputStreamWriter out = new OutputStreamWriter(bufferedOut, "UTF-8");
	        DecimalFormat df = new DecimalFormat();
	        df.applyPattern("0");

	        // the XML document header
	        out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");

	        // Image Template tag
	        out.write("<ImageTemplate");
	        out.write(getAttributeString("name", template.getName()));
	        // The fixed units attribute labels every size and placement number below as hundredths
	        // of a millimetre, so a width of 10000 stands for 100 mm.
	        out.write(getAttributeString("units", "hundredthsmm") + ">\n");
			
	        // dimensions
			out.write(getIndentString(1));
			out.write("<Size");
			out.write(getAttributeString("width", template.getSize().width));
			out.write(getAttributeString("height", template.getSize().height));
			out.write("/>\n");
			
	        // rotation
			out.write(getIndentString(1));
			out.write("<Rotation");
			// Rotation and Fit are stored in their toString() form, so that text is what a later
			// load reads back.
			out.write(getAttributeString("value", template.getRotation().toString()));
			out.write("/>\n");
			
	        // fit
			out.write(getIndentString(1));
			out.write("<Fit");
			out.write(getAttributeString("value", template.getFit().toString()));
			out.write("/>\n");
			
	        // background color
			out.write(getIndentString(1));
			out.write("<BackgroundColor");
			// Only red, green and blue are written, so any alpha in the color is lost on save.
			Color color = template.getBackgroundColor();
			out.write(getAttributeString("r", color.getRed()));
			out.write(getAttributeString("g", color.getGreen()));
			out.write(getAttributeString("b", color.getBlue()));
			out.write("/>\n");
			
			// cells
			for (ITemplateCell cell : template.getCells())
			{
				out.write(getIndentString(1));
				// String.valueOf turns a null cell name into the text "null" rather than failing.
				out.write("<Cell name=\""+XMLUtil.sanitizeXMLString(String.valueOf(cell.getName()))+"\">\n");
				out.write(getIndentString(2));
	            Rectangle rect = cell.getPlacement();
				out.write(getIndentString(2));
				out.write("<Placement");
				// Coordinates go out as the Rectangle's raw ints, in the same units declared on
				// the root.
				out.write(getAttributeString("x", rect.x));
				out.write(getAttributeString("y", rect.y));
				out.write(getAttributeString("width", rect.width));
				out.write(getAttributeString("height", rect.height));
				out.write("/>\n");
				out.write(getIndentString(1));
				out.write("</Cell>\n");
				
			}

			// END: Image Template tag
			out.write(getIndentString(0));
			out.write("</ImageTemplate>\n");
			
	        // Closing the writer flushes the buffered text to disk, and the written file is
	        // complete only once this succeeds.
	        out.close();
	        bufferedOut.close();
	        fileOut.close();
    	} 
    	catch (FileNotFoundException e) 
    	{
            // Only the class name and a fixed message are logged; the exception detail itself is
            // not.
            ErrorLog.getInstance().logError(XMLTemplateUtils.class + ": Could not find the file specified.");
            return false;
        } 
    	catch (UnsupportedEncodingException e) 
    	{
            ErrorLog.getInstance().logError(XMLTemplateUtils.class + ": Unsupported Encoding Error.");
            return false;
        } 
    	catch (IOException e) 
    	{
            ErrorLog.getInstance().logError(XMLTemplateUtils.class + ": I/O Error.");
            return false;
        }
    	return true;
    }
    
    /**
     * Appends one tab per level, so level 2 gives two tabs and level 0 or less gives an empty
     * string.
     */
    private static String getIndentString(int level)
    {
    	StringBuffer indent = new StringBuffer("");
    	for (int i = 0; i < level; i++)
    		indent.append('\t');
    	return indent.toString();
    }
    
    private static String getAttributeString(String name, String value)
    {
    	// Produces a leading space, the name and the quoted value, so name "a" with value "x"
    	// gives  a="x" and calls can be chained straight after a tag name.
    	return new StringBuilder(" ").append(name).append("=\"").append(XMLUtil.sanitizeXMLString(value)).append("\"").toString();
    }

    private static String getAttributeString(String name, int value)
    {
    	// Integer values skip sanitizing, since digits and a minus sign cannot break the quoted
    	// attribute.
    	return new StringBuilder(" ").append(name).append("=\"").append(value).append("\"").toString();
    }
    
    
    /**
     * Round-trips a sample template: reads it in, writes it out, then reads
     * the written file and writes it out again.
     */
    public static void main(String[] args)
    {
    	// The second load and save reread the first output, so comparing test.xml with test2.xml
    	// shows whether a save and reload keep the template unchanged.
    	IImageTemplate template = loadXMLTemplate("E:\\sample_templates\\Package C.xml");
    	saveXMLTemplate(template, "E:\\sample_templates\\test.xml");
    	template = loadXMLTemplate("E:\\sample_templates\\test.xml");
    	saveXMLTemplate(template, "E:\\sample_templates\\test2.xml");
    }
	
}
