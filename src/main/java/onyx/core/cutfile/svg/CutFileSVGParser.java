package onyx.core.cutfile.svg;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import lombok.SneakyThrows;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRegMark;
import onyx.cutfile.CutAlignmentMethod;
import onyx.cutfile.CutRotation;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.exceptions.CutFileParseCancelledException;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.UnitConvert;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Converts SVG/XML formatted data into a CutFile object.
 *
 */

@LanguageResourceKey("core/cutpath")
public class CutFileSVGParser extends DefaultHandler
{
	private Worker worker;
		
	// Loaded object
	CutFile cutFile = new CutFile();
	
	// Intermediate objects used for parsing
	GeneralPath currentPath = null;
	String currentPathLayerName;
	boolean currentPathVisible;
	boolean firstPoint = true;
	HashMap<ICutPath, String> pathNameMap = new HashMap<ICutPath, String>();
    
	/* Legacy variable for earlier job support. Specifies if the current job is in mm/hundredths format or inches format. */
	boolean bPShopStyle = false;
	
	//- - - - - - - - - - - - Local data - - - - - - - - - - - //
	LinkedList<ICutPath> paths = new LinkedList<ICutPath>();
	Map<String, String> layersettings = new HashMap<String, String>();
	Point startPoint;
	Point currentPoint;
	
	public CutFileSVGParser(Worker worker)
	{
		super();
		pathNameMap = new HashMap<ICutPath, String>();
		bPShopStyle = false;
		this.worker = worker;
	}

	// ////////////////////////////////////////////////////////////////////
	/**
	 * Creates a SAXParser instance and attempts to parse the SVG file at the passed-in 
	 * path. If the file does NOT exist, a blank CutFile object will be returned.
	 * If the file exists, but the file cannot be parsed, this method will return null.
	 * @param path - Path to the SVG file to parse.
	 * @return CutFile object - The CutFile object created based on the SVG file. Will return
	 * null if an error occurs or parsing is cancelled.
	 */
	public ICutFile parse(String path)
	{
		// The same instance keeps its cutFile, paths and layer maps, so a second parse on one
		// parser adds to the data left by the first.
		if(cutFile == null)
		{
			cutFile = new CutFile();
		}
		
		// Inches stay the default when there is no svg element or it has fewer than 6 attributes.
		this.bPShopStyle = true; // Inches are assumed until the svg element says otherwise
		
		File file;
		if (!(file = new File(path)).exists())
			return new CutFile();

		SAXParserFactory factory = SAXParserFactory.newInstance();

		try 
		{
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse( file, this );
			return createCutFile();
		} 
		catch(CutFileParseCancelledException e)
		{
			// Cancellation comes from the worker check in startElement or endElement.
			return null;
		}
		catch (Throwable t)
		{
			ErrorLog.getInstance().logError(t.getMessage());
		}
		return null;
	}

	
	// parser handling
	@SneakyThrows
	public void endElement(String namespaceURI, String localName,
			String rawName ) 
	{
		// Worker stop value
    	if( worker != null && worker.checkTerminate() )
    	{
    		throw new CutFileParseCancelledException();
    	}
    	
        super.endElement( namespaceURI, localName, rawName );
        String elementName = (localName.equals("")) ? rawName : localName;
        if( elementName.equals( "cut-path" ))
        {
            // A path whose last point equals its first point is closed explicitly; a path with
            // only one point is never closed.
            if( startPoint != null && currentPoint != null &&
                startPoint.x ==currentPoint.x && startPoint.y==currentPoint.y )
            {
                currentPath.closePath();
            }
            // Every path is recorded here in document order; createCutFile later groups the paths
            // by pathNameMap.
            ICutPath path = onyx.core.cutfile.CutPath.createPath(currentPath);
            path.setVisible(currentPathVisible);
            pathNameMap.put(path, currentPathLayerName);
            paths.add(path);
        }
    }

    @SneakyThrows
    public void startElement( String namespaceURI, String localName, 
                              String rawName, Attributes attrs )
    {
    	// Worker stop value
    	if( worker != null && worker.checkTerminate() )
    	{
    		throw new CutFileParseCancelledException();
    	}
    	
        super.startElement(namespaceURI, localName, rawName, attrs);
        String e = (localName.equals("")) ? rawName : localName;
    	double x1, x2, x3, x4;
    	double y1, y2, y3, y4;
        if( e.equals("svg"))
        {
    		// Header attributes are read only when there are at least 6; otherwise the size stays
    		// unset and inches remain assumed.
    		if( attrs != null && attrs.getLength() >= 6){
    			int rawIndex = attrs.getIndex("source");
    			String source = (rawIndex != -1) ? attrs.getValue("source") : "";
    			cutFile.setApplicationName(source);
    			rawIndex = attrs.getIndex("job");
    			String jobName = (rawIndex != -1) ? attrs.getValue(rawIndex) : "";
    			cutFile.setJobName(jobName);
    			rawIndex = attrs.getIndex("media");
    			String mediaName = (rawIndex != -1) ? attrs.getValue(rawIndex) : "";
    			cutFile.setMediaName(mediaName);
    			rawIndex = attrs.getIndex("device");
    			String deviceName = (rawIndex != -1) ? attrs.getValue(rawIndex) : "";
    			cutFile.setDeviceName(deviceName);
    			rawIndex = attrs.getIndex("filename");
    			String fileName = (rawIndex != -1) ? attrs.getValue(rawIndex) : "";
    			cutFile.setFileName(fileName);
    			rawIndex = attrs.getIndex("defaultsetting");
    			String settingName = (rawIndex != -1) ? attrs.getValue(rawIndex) : null;
    			cutFile.setCutJobSetting(settingName);
    			rawIndex = attrs.getIndex("rotation");
    			String ratio = (rawIndex != -1) ? attrs.getValue(rawIndex) : null;
    			try{
    				// A missing or non-numeric rotation throws and falls back to ROTATE_0.
    				int temp = Integer.valueOf(ratio);
    				cutFile.setRotation(CutRotation.fromRotationValue(temp));
    			}
    			catch(Exception ex){
    				cutFile.setRotation(CutRotation.ROTATE_0);
    			}
    			rawIndex = attrs.getIndex("alignment");
    			String alignmentName = (rawIndex != -1) ? attrs.getValue(rawIndex) : null;
    			try{
    				if(alignmentName == null)
    					cutFile.setAlignment(CutAlignmentMethod.AUTOMATIC);
    				else
    					cutFile.setAlignment(CutAlignmentMethod.fromStorageValue(alignmentName));
    			}
    			catch(Exception ex){
    				cutFile.setAlignment(CutAlignmentMethod.AUTOMATIC);
    			}
        		String width = "";
        		rawIndex = attrs.getIndex("width");
        		if(rawIndex != -1) {
        			width = attrs.getValue(rawIndex);
        		}
        		String height = "";
            	rawIndex = attrs.getIndex("height");
            	if(rawIndex != -1) {
            		height = attrs.getValue(rawIndex);
            	}
            	rawIndex = attrs.getIndex("units");
            	String units = "";
            	if(rawIndex != -1) {
            		units = attrs.getValue(rawIndex);
            	}
            	// Any units value other than hundredths_mm, including a missing one, means inches.
            	this.bPShopStyle = (units == null || !units.equals("hundredths_mm")); // old behavior
	        	if(this.bPShopStyle){
	        		// Values in inches
	        		cutFile.setWidth_mm(UnitConvert.inches2mm(DefaultParser.parseDouble(width)));
	        		cutFile.setHeight_mm(UnitConvert.inches2mm(DefaultParser.parseDouble(height)));
	        	}
	        	else {
	        		cutFile.setWidth_mm(DefaultParser.parseInt(width));
	        		cutFile.setHeight_mm(DefaultParser.parseInt(height));
	        	}
	        	rawIndex = attrs.getIndex("settingssaved");
	        	boolean settingsSaved = (rawIndex != -1) ? Boolean.valueOf(attrs.getValue(rawIndex)) : false;
	        	cutFile.setSettingsSaved(settingsSaved);
 	        }
    		// Check to make sure the ApplicationName was successfully set, if not set it denote the source assuming that is was from
     		// either Creekside or Postershop based on the previous discovered units state.
    		if((cutFile.getApplicationName() == null) || cutFile.getApplicationName().isEmpty())
    		{
    			if(bPShopStyle)
    			{
	        		cutFile.setApplicationName("Postershop");
    			}
	        	else
	        	{
	        		cutFile.setApplicationName("Creekside");
	        	}
    		}
    	}
    	else if( e.equals("reg-mark") ){
    		// At least 3 attributes are needed, since name, first and second coordinate are read
    		// by position.
    		if( attrs.getLength() <= 2 )
    			return;
    		// Registration mark properties: name, Y, X in inches; name, X, Y in hundredths of mm
    		String name = attrs.getValue(0);
			String y = attrs.getValue(1);
			String x = attrs.getValue(2);
			int regX, regY;
			if( this.bPShopStyle ){
				// Values in inches
				regX = UnitConvert.inches2mm(DefaultParser.parseDouble(x));
				regY = UnitConvert.inches2mm(DefaultParser.parseDouble(y));
			} 
			else{
				// In hundredths the first coordinate is X, which is the reverse of the inch order
				// where index 1 is Y.
				regX = DefaultParser.parseInt(attrs.getValue(1));
				regY = DefaultParser.parseInt(attrs.getValue(2));
			}
			CutRegMark mark = new CutRegMark(regX, regY, name);
			cutFile.addRegistrationMark(mark);
    	}
    	else if( e.equals("cut-path") ){
    		startPoint = null;
    		currentPoint = null;
            currentPath = new GeneralPath();
            currentPathLayerName = "Default";
            currentPathVisible = true;
            firstPoint = true;
            if( attrs != null )
            {
                String layerAtt = attrs.getValue("layer");
                if (layerAtt != null){
                    currentPathLayerName = layerAtt;
                }
                String visibleAtt = attrs.getValue("visible");
                if (visibleAtt == null){
                    currentPathVisible = true;
                }else {
                    currentPathVisible = Boolean.valueOf(visibleAtt);
                }
            }
    	}
        else if( e.equals("point") ){
        	// Points are read by attribute position, not by name; a point before any cut-path
        	// leaves currentPath null and throws.
        	if( attrs == null ) return;
        	
        	// Point properties: Y, X in inches; X, Y in hundredths of mm
        	String y = attrs.getValue(0);
        	String x = attrs.getValue(1);
			int valX = 0, valY = 0;
			if( this.bPShopStyle ){
				// Values in inches
				valX = UnitConvert.inches2mm(DefaultParser.parseDouble(x));
				valY = UnitConvert.inches2mm(DefaultParser.parseDouble(y));
			} 
			else{
				valX = DefaultParser.parseInt(attrs.getValue(0));
				valY = DefaultParser.parseInt(attrs.getValue(1));
			}
			
			if(this.firstPoint)
			{
				startPoint = new Point(valX, valY);
				currentPath.moveTo(valX, valY);
				firstPoint = false;
			}
			else{
				currentPoint = new Point(valX,valY);
				currentPath.lineTo(valX,valY);
			}
    	}
    	else if( e.equals("spline") ){
    		if( attrs == null ) return;
    		if( this.bPShopStyle ){
				// Values in inches
				x1 = UnitConvert.inches2mm(DefaultParser.parseDouble(attrs.getValue(1)));
				y1 = UnitConvert.inches2mm(DefaultParser.parseDouble(attrs.getValue(0)));
				x2 = UnitConvert.inches2mm(DefaultParser.parseDouble(attrs.getValue(3)));
				y2 = UnitConvert.inches2mm(DefaultParser.parseDouble(attrs.getValue(2)));
				x3 = UnitConvert.inches2mm(DefaultParser.parseDouble(attrs.getValue(5)));
				y3 = UnitConvert.inches2mm(DefaultParser.parseDouble(attrs.getValue(4)));
				x4 = UnitConvert.inches2mm(DefaultParser.parseDouble(attrs.getValue(7)));
				y4 = UnitConvert.inches2mm(DefaultParser.parseDouble(attrs.getValue(6)));
			} 
			else
			{
				x1 = DefaultParser.parseInt(attrs.getValue(0));
				y1 = DefaultParser.parseInt(attrs.getValue(1));
				x2 = DefaultParser.parseInt(attrs.getValue(2));
				y2 = DefaultParser.parseInt(attrs.getValue(3));
				x3 = DefaultParser.parseInt(attrs.getValue(4));
				y3 = DefaultParser.parseInt(attrs.getValue(5));
				x4 = DefaultParser.parseInt(attrs.getValue(6));
				y4 = DefaultParser.parseInt(attrs.getValue(7));
			}
			
			// A spline that starts a path sets startPoint but never sets currentPoint, so such a
			// path is closed only if a later point returns to the start.
			if(this.firstPoint) {
				startPoint = new Point((int)x1,(int)y1);
				currentPath.moveTo(x1,y1);
				firstPoint = false;
			}
			currentPath.curveTo(x2,y2,x3,y3,x4,y4);
    	}
    	// Parse layer setting data from a Postershop Cut file and put the data in our HashMap that will be applied to
    	// the new layers created later.
    	else if(e.equals("layersetting"))
    	{
    		if(attrs == null)
    			return;
    		// Store the setting name for the layer if both values are present.
    		String colorSetting = attrs.getValue("layer");
    		String materialSetting = attrs.getValue("settingname");
    		if(colorSetting != null && materialSetting != null)
    			this.layersettings.put(colorSetting, materialSetting);
    	}
    }
    
    /**
     * Groups the parsed paths into layers by their layer name and completes the cut file.
     * 
     * @return the parsed cut file, or null if cancelled or no paths were found
     */
    private ICutFile createCutFile()
    {
    	if( worker != null && worker.checkTerminate() )
    	{
    		return null;
    	}
    	
        Iterator<ICutPath> it = paths.iterator();
        String currentLayer = null;
        ICutLayer cutLayer = null;
        // If we have no paths alert the user that there are none and return null
        if (paths.size() == 0)
        {
        	MessageDialog dialog = new MessageDialog(ResourceProvider.Factory.getInstance().getString(getClass(), "no_paths_found"), "", MessageDialog.ERROR_MESSAGE);
        	dialog.showDialog(true);
        	return null;
        }
        while (it.hasNext() )
        {
            ICutPath path = it.next();
            // Consecutive paths with the same layer name are added to the cached layer without
            // searching, so layer lookup costs little for sorted input.
            if( currentLayer == null )
            {
                currentLayer = pathNameMap.get(path);
                cutLayer = new CutLayer(currentLayer);
                // Apply any layer setting information to this new layer
                cutLayer.setCutLayerSettingName(layersettings.get(currentLayer));
                cutLayer.addPath(path);
                cutFile.addLayer(cutLayer);
            }
            else if (currentLayer.equals(pathNameMap.get(path)))
            {
            	// Same layer as the previous path
            	if (cutLayer != null)
            	{
            		cutLayer.addPath(path);
            	}
            }
            else
            {
                // No match - try and find an existing layer
            	boolean layerFound = false;
            	for (ICutLayer layer : cutFile.getLayers())
            	{
            		// Throws if a path has no entry in pathNameMap; endElement always records one,
            		// so this holds.
            		if (pathNameMap.get(path).equals(layer.getName()))
            		{
            			cutLayer = layer;
            			currentLayer = layer.getName();
            			layerFound = true;
            			break;
            		}
            	}
            	if (!layerFound)
            	{
            		// not found - create a new one
            		currentLayer = pathNameMap.get(path);
            		cutLayer = new CutLayer(currentLayer);
            		cutLayer.setCutLayerSettingName(layersettings.get(currentLayer));
            		cutLayer.addPath(path);
            		cutFile.addLayer(cutLayer);
            	}
            	else if (cutLayer != null)
            	{
            		// add the path to the found layer
            		cutLayer.addPath(path);
            	}
            }
        }
        // For inch based files set our application name to postershop
        if (this.bPShopStyle)
	    	cutFile.setApplicationName("Postershop");
        // If the size of the CutFile wasn't set prior automatically calculate it for it
    	if (cutFile.getWidth_mm() == -1 && cutFile.getHeight_mm() == -1)
    	{
        	Rectangle bounding = cutFile.calculateBoundingBox(true);
        	cutFile.setWidth_mm(bounding.x + bounding.width);
        	cutFile.setHeight_mm(bounding.y + bounding.height);
    	}
        return cutFile;
    }

}
