package onyx.cutter.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CutterInstanceXMLParser extends DefaultHandler
{
	private LinkedList<CutterInstance> cutterInstance = null;


	public CutterInstanceXMLParser()
	{
		super();
	}
	
	public LinkedList<CutterInstance> parse(String filename)
	{
		return parse(new File(filename));
	}
	
	public LinkedList<CutterInstance> parse(File xmlFile)
	{
		return parse(xmlFile, 0);
	}

	/**
	 * retryCount bounds the retries after FileNotFoundException to three, about one second apart.
	 */
	private LinkedList<CutterInstance> parse(File xmlFile, int retryCount)
	{
		cutterInstance = new LinkedList<CutterInstance>();
	
		// The list is reset before this check, so a missing file returns null yet clears earlier
		// results.
		if(!xmlFile.exists())
			return null;
		
		try
		{
			// use the default (non-validating) parser
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities or DTDs
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (Exception e) { }
			SAXParser saxParser = factory.newSAXParser();
		
			// parse the file
			saxParser.parse(xmlFile, this);
		}
		catch (CutterInstanceParseCancelledException e)
		{
			// Force garbage collection
			System.gc();
			// Cancellation keeps the Cutter entries read before the unexpected element.
			return cutterInstance;
		}
		catch (Throwable t)
		{
			if( t instanceof FileNotFoundException ) {
				//the file may not be available yet; retry a few times
				//before returning null
				if(retryCount < 3) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) { }
					return parse(xmlFile,retryCount + 1);
				}
			}

			// Any other error, or retries exhausted, yields null rather than a partial list.
			return null;
		}

		return cutterInstance;
	}

	
	/**
	 * Lists the directories next to the parent directory of the given file.
	 */
	private void populateManually(File xmlFile)
	{
		//get dir path
		File parentDir = xmlFile.getParentFile();
		if(parentDir == null)
		{
			//nothing to parse
			return;
		}
		String searchDir;
		//search for directories under this dir
		int separatorIndex = parentDir.getAbsolutePath().lastIndexOf(File.separator);
		searchDir = parentDir.getAbsolutePath().substring(0, separatorIndex);
		File searchFile = new File(searchDir);
		
		String[] dirs = searchFile.list();
	}
		
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		CutterInstance temp = new CutterInstance();
		super.startElement(uri, localName, qName, attributes);

		// when namespace processing is off the element has to be
		// looked up by its qualified name
		String name;
		if (localName.equals("")) {
			name = qName;
		} else {
			name = localName;
		}
		
		// only Cutter_List and Cutter elements are expected
		if (name.equals("Cutter_List")) {
		} else if (name.equals("Cutter")) {
			// Cutter elements with fewer than six attributes are skipped silently.
			if(attributes == null || attributes.getLength() < 6)
			{
				//not a complete cutter entry; skip it
				return;
			}
			int index = attributes.getIndex("Name");
			temp.deviceName = (index != -1)?attributes.getValue(index):"";
			index = attributes.getIndex("Enabled");
			String enabledValue = (index != -1)?attributes.getValue(index):"";
			// Only the exact value "1" counts as enabled.
			temp.enabled = enabledValue.contentEquals("1");
			index = attributes.getIndex("DLL_Name");
			temp.deviceDLL = (index != -1)?attributes.getValue(index):"";
			index = attributes.getIndex("Settings_Name");
			temp.deviceInstance = (index != -1)?attributes.getValue(index):"";
			cutterInstance.add(temp);
			return;
		} else {
			//unexpected format, stop parsing
			throw new CutterInstanceParseCancelledException();
		}

	}

	public static void main(String[] args)
	{
	}
}
