package onyx.core.cutfile.svg;

import java.awt.Dimension;
import java.io.File;
import java.io.FileNotFoundException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import lombok.SneakyThrows;
import onyx.cutfile.exceptions.CutFileParseCancelledException;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.UnitConvert;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CutFileInfoSVGParser extends DefaultHandler
{
	private Worker worker;
	
	// Loaded object
	CutFileInfo cutFileInfo;
	
	/**
	 * Default constructor.
	 */
	public CutFileInfoSVGParser(Worker worker)
	{
		this.worker = worker;
	}
		
	/**
	 * Creates a SAXParser instance and attempts to parse the SVG file at the passed-in path.
	 * If the file cannot be found while opening it, parsing is retried once every second,
	 * at most 3 times. If the file cannot be parsed, this method will return null.
	 * @param path - The absolute path to the SVG file.
	 * @return CutFileInfo object populated with description information gathered.
	 */
	public CutFileInfo parse(String path)
	{
		return parse(new File(path));
	}
	
	/**
	 * See public CutFileInfo parse(String).
	 * @param file - The file to parse.
	 */
	public CutFileInfo parse(File file)
	{
		return parse( file, 0);
	}
	
	/**
	 * The method used internally to create a CutFileInfo object based on the passed in
	 * file's XML information.
	 * @param file - The file to parse.
	 * @param attempts - The number of times there have been errors trying to parse.
	 * @return CutFileInfo object populated with description information gathered.
	 */
	private CutFileInfo parse(File file, int attempts)
	{
		// A fresh result is made on every call, including retries, so fields from an earlier
		// attempt never carry over.
		cutFileInfo = new CutFileInfo(file);
		if(!file.exists())
		{
			return null;
		}
		
		try 
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// External entities and external DTDs are switched off, so parsing reads only the
			// local file and fetches nothing else.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse( file, this );
			// A parse that finishes with no cancellation means the handler never ran, which
			// happens only for an empty document; that case yields null.
			return null;
		}
		catch(CutFileParseCancelledException e)
		{
			// Device model can be empty when cut-list has fewer than 6 attributes or no device
			// attribute; the folder layout is used as a fallback.
			if(cutFileInfo.deviceModel == null || cutFileInfo.deviceModel.equals(""))
			{
				populateManually(file);
			}
			
			System.gc();
		}
		catch(Throwable e)
		{
			// Only a missing file is retried, up to 3 times with a 1 second pause, so there are at
			// most 4 attempts in total; any other error gives null.
			if( e instanceof FileNotFoundException && attempts < 3 )
			{
				try
				{
					Thread.sleep(1000);
				}
				catch( InterruptedException iEx)
				{
					// Do nothing
				}
				// The pre-increment passes the next attempt count; recursion depth is bounded by
				// the attempts limit.
				return parse(file, ++attempts);
			}

			// If a file open error
			return null;
		}
		return cutFileInfo;
	}
	
	/**
	 * If the device name could not be found in the loaded cut file, the name of the device will be derived and populated.
	 * @param file - The path to the file associated with this cut file.
	 */
	private void populateManually(File file)
	{
		File parentFile = file.getParentFile();
		if(parentFile == null)
		{
			return;
		}
		
		// index points to the separator before the parent folder's name, so tempPath is the
		// grandparent directory.
		int index = parentFile.getAbsolutePath().lastIndexOf(File.separator);
		String tempPath = parentFile.getAbsolutePath().substring(0,index);
		File deviceGroupFile = new File(tempPath);
		// list() returns null when tempPath is not a readable directory, and the device model is
		// then left as it is.
		String[] fileNames = deviceGroupFile.list();
		if(fileNames == null)
		{
			return;
		}
		for(String file1 : fileNames)
		{
			if(file1.equals("Cutter.info"))
			{
				String deviceName = parentFile.getAbsolutePath();
				// Takes the parent folder's name; for example, for /jobs/Plotter1/a.xml the device
				// model becomes "Plotter1" when /jobs holds a Cutter.info file.
				deviceName = deviceName.substring(index+1,deviceName.length());
				cutFileInfo.deviceModel = deviceName;
				break;
			}
		}
	}
	
	/* 
	 * Overridden SAX callback methods
	 */
    /** Starts the handling of element */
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
        // Without namespace processing localName is empty, so the qualified name is used.
        String elementName = (localName.equals("")) ? rawName : localName;
    	if (elementName.equals("cut-list"))
    	{
     		// A cut-list with fewer than 6 attributes is skipped here, but the return stops the
     		// cancellation exception, so parsing goes on to the next element.
     		if( attrs == null || attrs.getLength() < 6 )
     			return;
     		
     		int nRawVal = 0;
     		
     		// Application name
     		nRawVal = attrs.getIndex("source");
    		cutFileInfo.applicationName = (nRawVal != -1) ? attrs.getValue(nRawVal) : "";
     		
    		// Job name
    		nRawVal = attrs.getIndex("job");
    		cutFileInfo.jobName = (nRawVal != -1) ? attrs.getValue(nRawVal) : "";
    		
    		// File Media type description
     		nRawVal = attrs.getIndex("media");
    		cutFileInfo.mediaName = (nRawVal != -1) ? attrs.getValue(nRawVal) : "";
    		
    		// Output device name
    		nRawVal = attrs.getIndex("device");
    		cutFileInfo.deviceModel = (nRawVal != -1) ? attrs.getValue(nRawVal) : "";
    		
    		// Device instance name
    		nRawVal = attrs.getIndex("instance");
    		cutFileInfo.deviceInstance = (nRawVal != -1) ? attrs.getValue(nRawVal) : "";
    		
    		// File name
    		nRawVal = attrs.getIndex("filename");
    		cutFileInfo.fileName = (nRawVal != -1) ? attrs.getValue(nRawVal) : "";
    		    		
     		// Width
    		nRawVal = attrs.getIndex("width");
    		String width = (nRawVal != -1 ) ? attrs.getValue(nRawVal) : "";
    		// A decimal comma becomes a point so that values like "12,5" parse.
    		width = width.replace(',', '.');
    		
    		// Height
    		nRawVal = attrs.getIndex("height");
    		String height = ( nRawVal != -1) ? attrs.getValue(nRawVal) : "";
    		height = height.replace(',', '.');
    		
    		// Units format
    		String units = "inches";
    		nRawVal =  attrs.getIndex("units");
    		units = (nRawVal != -1 ) ? attrs.getValue(nRawVal) : units;
    	
    		// A unit other than inches or hundredths_mm leaves jobSize null.
    		if( units != null )
    		{
    			if( units.equals("inches") )
    			{
    				// A missing width or height leaves an empty string, and parseDouble then
    				// throws NumberFormatException, which parse turns into null.
    				int mmWidth = UnitConvert.inches2mm(Double.parseDouble(width));
    				int mmHeight = UnitConvert.inches2mm(Double.parseDouble(height));
    				cutFileInfo.jobSize = new Dimension(mmWidth, mmHeight); 
    			}
    			else if( units.equals("hundredths_mm") )
    			{
    				// In hundredths_mm the values are stored as they are, with no conversion.
    				cutFileInfo.jobSize = new Dimension(Integer.parseInt(width), Integer.parseInt(height));
    			}	
    		}
    		return;
    	}
        else { // Any element other than cut-list stops parsing. The exception
            // is used to avoid parsing the rest of the document (and producing
            // parsing errors in case of syntax-invalid xml).
            throw new CutFileParseCancelledException();
        }
    }

	
	/*
	 * Some simple testing here
	 */
	public static void main(String[] args)
	{
		// A null worker means the parse is never cancelled by the termination check.
		CutFileInfoSVGParser infoParser = new CutFileInfoSVGParser(null);
		CutFileInfo cutFileInfo = new CutFileInfo();
		
		// Let's say we have 8 files
		for( int i = 1; i < 9; i++)
		{
			// Test all and compare the timing
			String path = "G:\\Cut Files\\Tagged CutFiles\\" + i + ".xml";
			long startTestTime = 0;
			long totalTestTime = 0;
			int sessionsCount = 1000;
			
			for( int j = 0; j < sessionsCount; j++)
			{
				startTestTime = System.currentTimeMillis();
				cutFileInfo = infoParser.parse(path);
				totalTestTime += System.currentTimeMillis() - startTestTime;
			}
			
			System.out.print("Parsed [" + path + "]: avg. time - " + ( totalTestTime/(double)sessionsCount ) + "ms ");			
			// Test out results
			if( cutFileInfo != null )
			{
				System.out.println("{application - " + cutFileInfo.applicationName + "} {model - " + cutFileInfo.deviceModel + '}');
			}
			else
			{
				System.out.println("{device information not found!}");
			}
		}	
	}
}
