/*
 * Reads a ZCC material XML file with SAX into a ZCCMedia record, with the class acting as its own
 * event handler. parse sets up the parser and runs the file through startElement and endElement,
 * which fill the shared media field as elements arrive: ZCC_cmd gives the version, Material and
 * MaterialSettings give descriptive attributes and thickness, and each Method appends a MethodInfo
 * to a linked chain. Both callbacks poll the worker first, so a termination request stops the
 * parse, and parse then returns null.
 */
package onyx.cutters.languages.zcc;

import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import lombok.SneakyThrows;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutPath;
import onyx.cutfile.ICutPath;
import onyx.cutfile.exceptions.CutFileParseCancelledException;
import onyx.framework.activeobject.Worker;
import onyx.framework.localization.LanguageResourceKey;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

@LanguageResourceKey("core/cutpath")
public class MediaMatchZCCParser extends DefaultHandler
{

	/**
	 * Optional; when null the parse cannot be cancelled.
	 */
	private Worker worker;
	/**
	 * Kept across parse calls, so parsing twice on one instance appends further Method entries to
	 * the same chain and overwrites the other fields.
	 */
	ZCCMedia media=new ZCCMedia();
	CutFile cutFile=new CutFile();
	GeneralPath currentPath = null;
	String currentPathLayerName;
	boolean currentPathVisible;
	boolean firstPoint = true;
	HashMap<ICutPath,String> pathNameMap = new HashMap<ICutPath, String>();
	boolean bPShopStyle = false;
	LinkedList<ICutPath> paths = new LinkedList<ICutPath>();
	Map<String,String> layersettings = new HashMap<String,String>();
	Point startPoint;
	Point currentPoint;
	
	public MediaMatchZCCParser(Worker wkr)
	{
		worker = wkr;	
	}

	public ZCCMedia parse(String fileName)
	{
		if(media==null)
		   media=new ZCCMedia();
		
		bPShopStyle = true;
	    File file=new File(fileName);
		// A missing file gives a fresh empty ZCCMedia rather than null, so callers can tell
		// absence apart from a failed parse.
		if(!file.exists())
		{
			return new ZCCMedia();
		}

		SAXParserFactory factory=SAXParserFactory.newInstance();
		try
		{
			// Turning off external entities stops the parser from fetching outside resources named
			// in the file.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}catch(Exception e)
		{
			//parsers without these features keep their defaults
		}
		try
		{
			SAXParser parser=factory.newSAXParser();
			parser.parse(file, this);
		  return media;
		}catch(CutFileParseCancelledException e)
		{
			//null means that the user has terminated out of the construction of the cutfile
			return null;
		}catch (Throwable error)
		{
			// Any other failure, including a runtime exception from a callback, is reported the
			// same way as cancellation.
			return null;
		}
	  
	}

	@Override
	@SneakyThrows
	public void endElement(String uri,String localName,String qName)
	{
		// Checked at every element boundary; SneakyThrows lets the checked exception escape the
		// SAX callback so that parse can catch it.
		if (worker != null && worker.checkTerminate())
		{
			throw new CutFileParseCancelledException();
		}
		
		super.endElement(uri,localName,qName);
		// Parsers that are not namespace aware may report an empty localName, so the qualified
		// name is used instead.
		String name=(localName.equals(""))?qName:localName;

								
		 if (name.equals("cut-path")) 
		 {
			// A path whose last point equals its first, e.g. start (5,5) and current (5,5), is
			// closed before it is wrapped.
			if (startPoint != null && currentPoint != null && (startPoint.x == currentPoint.x && startPoint.y == currentPoint.y))
			{
				currentPath.closePath();
			}

			ICutPath curPath = CutPath.createPath(currentPath);
			curPath.setVisible(currentPathVisible);
			pathNameMap.put(curPath, currentPathLayerName);
			paths.add(curPath);
		 }
	}
	
	@Override
	@SneakyThrows
	public void startElement(String uri,String localName,String qName,Attributes attributes)
	{
		if (worker != null && worker.checkTerminate())
		{
			throw new CutFileParseCancelledException();
		}
		
		super.startElement(uri,localName,qName,attributes);
		String name=(localName.equals(""))?qName:localName;
		
		if (name.equals("ZCC_cmd"))
		{
			if(attributes!=null)
			{
				int index=attributes.getIndex("Version");
				media.Version=(index!=-1)?attributes.getValue(index):"";
			}
		}
		else 
			if (name.equals("Material"))
			{
			if(attributes!=null)
			{
				int index=attributes.getIndex("GUID");
				// A missing GUID defaults to "..." while the other absent attributes become empty
				// strings.
				media.GUID=(index!=-1)?attributes.getValue(index):"...";
				
				index=attributes.getIndex("Description");
				media.Description=(index!=-1)?attributes.getValue(index):"";				
				
				index=attributes.getIndex("Type");
				media.Type=(index!=-1)?attributes.getValue(index):"";

				index=attributes.getIndex("Name");
				media.Name=(index!=-1)?attributes.getValue(index):"";
				
			}
		} else
			if (name.equals("MaterialSettings"))
			{
			if(attributes!=null)
			{
				int index=attributes.getIndex("Thickness");
				media.Thickness=(index!=-1)?attributes.getValue(index):"";

			}
		}else
			if (name.equals("Method"))
			{
			  if(media.methodInfo==null)
			  {
			    media.methodInfo= new MethodInfo();
			    media.currentMethod=media.methodInfo;
			  }
			  else
			  {
				  // Walks from the head to the tail each time: with methods A and B present, a
				  // third Method walks to B, links C after it and leaves currentMethod on C, where
				  // the Type and Color below are stored.
				  media.currentMethod=  media.methodInfo;
			    	while(media.currentMethod.next!=null)
						  media.currentMethod=media.currentMethod.next;
					  
				      media.currentMethod.next=new MethodInfo();
					  media.currentMethod=media.currentMethod.next;
					  
			  }
			
			int index=attributes.getIndex("Type");
			media.currentMethod.methodName=(index!=-1)?attributes.getValue(index):"";
			index=attributes.getIndex("Color");
			media.currentMethod.methodColor=(index!=-1)?attributes.getValue(index):"";
			}
	}


}
