/*
 * Reads a ZCC media-match XML file with SAX into a ZCCMediaMatch tree, with the class acting as
 * its own event handler. Printer elements form a linked chain, each printer holds a chain of
 * Mediagroup entries, and each group holds a chain of Media entries. The current* fields act as
 * tail cursors, so each new element is linked after the last one at its level and then becomes
 * current. Both callbacks poll the worker, so a termination request stops the parse and parse then
 * returns null.
 */
package onyx.cutters.languages.zcc;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import lombok.SneakyThrows;
import onyx.cutfile.exceptions.CutFileParseCancelledException;
import onyx.framework.activeobject.Worker;
import onyx.framework.localization.LanguageResourceKey;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

@LanguageResourceKey("core/cutpath")
public class MediaMatchZCCParserNew extends DefaultHandler
{

	/**
	 * Optional; when null the parse cannot be cancelled.
	 */
	private Worker worker;
	/**
	 * Kept across parse calls, so a second parse on the same instance links further printers after
	 * the tail that was already reached.
	 */
	ZCCMediaMatch mediaMatch=new ZCCMediaMatch();

	public MediaMatchZCCParserNew(Worker wkr)
	{
		worker = wkr;	
	}

	public ZCCMediaMatch parse(String fileName)
	{
		if(mediaMatch==null)
			mediaMatch=new ZCCMediaMatch();
		
	    File file=new File(fileName);
		if(!file.exists())
		{
			// A missing file gives a fresh empty ZCCMediaMatch rather than null; a cancelled or
			// failed parse returns null instead.
			return new ZCCMediaMatch();
		}

		SAXParserFactory factory=SAXParserFactory.newInstance();
		try
		{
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
		  return mediaMatch;
		}catch(CutFileParseCancelledException e)
		{
			//null means that the user has terminated out of the construction of the cutfile
			return null;
		}catch (Throwable error)
		{
			return null;
		}
	  
	}

	@Override
	@SneakyThrows
	public void endElement(String uri,String localName,String qName)
	{
		// Element ends only check for cancellation; SneakyThrows lets the exception escape the SAX
		// callback so that parse can catch it.
		if (worker != null && worker.checkTerminate())
		{
			throw new CutFileParseCancelledException();
		}
		
		super.endElement(uri,localName,qName);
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
		// Parsers that are not namespace aware may report an empty localName, so the qualified
		// name is used then.
		String name=(localName.equals(""))?qName:localName;
		if (name.equals("Printer"))
		{
			if (mediaMatch.printer == null)
			{
				mediaMatch.printer = new ZCCPrinterInfo();
				mediaMatch.currentPrinter = mediaMatch.printer;
			}
			else
			{
				// Appending at currentPrinter avoids walking the chain; the new printer becomes
				// the target for the Mediagroup elements that follow.
				mediaMatch.currentPrinter.next = new ZCCPrinterInfo(); 
				mediaMatch.currentPrinter = mediaMatch.currentPrinter.next;
			}
			if(attributes!=null)
			{				
				int index=attributes.getIndex("Name");
				mediaMatch.currentPrinter.printerName=(index!=-1)?attributes.getValue(index):"";
			}
		}
		else 
			if (name.equals("Mediagroup"))
			{
				// Relies on a Printer element having been seen first; whether to start or extend
				// the group chain is decided by the current printer's cursor, not by its head
				// field.
				if (mediaMatch.currentPrinter.currentMediaGroup == null)
				{
					mediaMatch.currentPrinter.MediaGroup = new ZCCMediaGroupInfo();
					mediaMatch.currentPrinter.currentMediaGroup = mediaMatch.currentPrinter.MediaGroup;
				}
				else
				{
					mediaMatch.currentPrinter.currentMediaGroup.next = new ZCCMediaGroupInfo();
					mediaMatch.currentPrinter.currentMediaGroup = mediaMatch.currentPrinter.currentMediaGroup.next;
				}
				
			if(attributes!=null)
			{
				int index=attributes.getIndex("Name");
				mediaMatch.currentPrinter.currentMediaGroup.mediaGroupName=(index!=-1)?attributes.getValue(index):"";			
			}
		} else
			if (name.equals("Media"))
			{
			  // The same tail-cursor pattern one level down: e.g. the second Media inside a group
			  // is linked after the first and becomes currentMedia.
			  if(mediaMatch.currentPrinter.currentMediaGroup.currentMedia == null)
			  {
				mediaMatch.currentPrinter.currentMediaGroup.Media = new ZCCMediaInfo();
				mediaMatch.currentPrinter.currentMediaGroup.currentMedia = mediaMatch.currentPrinter.currentMediaGroup.Media;
			  }
			  else
			  {
				  mediaMatch.currentPrinter.currentMediaGroup.currentMedia.next = new ZCCMediaInfo();
				  mediaMatch.currentPrinter.currentMediaGroup.currentMedia = mediaMatch.currentPrinter.currentMediaGroup.currentMedia.next;
			  }
			
			if(attributes!=null)
			{
				int index=attributes.getIndex("Name");
			    mediaMatch.currentPrinter.currentMediaGroup.currentMedia.mediaName=(index!=-1)?attributes.getValue(index):"";
	
				index=attributes.getIndex("Match");
				
				// The Match attribute is stored as the mode name; absent attributes become empty
				// strings.
				mediaMatch.currentPrinter.currentMediaGroup.currentMedia.ZCCModeName=(index!=-1)?attributes.getValue(index):"";
			}
		}
	}


}
