/*
 * SAX handler that reads Tool elements into an eleven-slot array indexed by tool number. parse
 * returns a new all-null array when the file is missing, the filled array on success, and null on
 * cancellation or any error. When a worker is given, each element start and end checks it, and a
 * termination request aborts parsing through a private exception.
 */
package onyx.cutters.elitron;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import onyx.framework.activeobject.Worker;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loads the Elitron tool names from an XML file
 */
@LanguageResourceKey("core/cutpath")
public class ToolFileElitronXMLParser extends DefaultHandler{
	/**
	 * Kept across parse calls on the same instance, so entries from an earlier file remain unless
	 * they are overwritten.
	 */
	public String ToolNames[];
	private Worker worker;


	/**
 	 * Public constructor
	 * 
	 * @param worker worker checked for termination while parsing, may be null
	 */
	public ToolFileElitronXMLParser(Worker worker){
		this.worker = worker;
		ToolNames = new String[11];
	}

	public String[] parse(String fileName) {
		if(ToolNames == null){
			ToolNames = new String[11];
		}
		File file = new File(fileName);
		if (!file.exists())
			return new String[11];

		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser;
		try {
			// External entities are never needed for the tool file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser = factory.newSAXParser();
			parser.parse(file, this);
			return ToolNames;
		} catch (ToolFileParseCancelledException e) {
			// This catch must stay before the Throwable handler so that a cancellation returns
			// null without being logged.
			return null;
		} catch (Throwable e) {
			ErrorLog.getInstance().logError(e.getMessage());
			return null;
		}
	}


	public void endElement(String uri, String localName, String qName) throws SAXException{
		if (worker != null && worker.checkTerminate())
			throw new ToolFileParseCancelledException();
		super.endElement(uri,localName,qName);
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if (worker != null && worker.checkTerminate())
			throw new ToolFileParseCancelledException();

		super.startElement(uri,localName,qName,atts);  

		String name = localName;  
		// The default factory is not namespace-aware, so localName comes back empty and the
		// qualified name is used instead.
		if (name.equals("")){  
			name = qName;
		}

		if (name.equals("Tool")){
			// Needs at least two attributes, taken by position: index 0 is the number and index 1
			// is the name, matching the order in which ElitronCutterSetting writes them.
			if(atts.getLength()<=1)
				return;

			String toolNumber = atts.getValue(0);
			String toolName = atts.getValue(1);

			int tool = DefaultParser.parseInt(toolNumber);

			// A number outside 0 to 10 throws ArrayIndexOutOfBoundsException, which parse catches,
			// logs and turns into a null result.
			ToolNames[tool] = toolName;
		}
	}

	static class ToolFileParseCancelledException extends SAXException{  
		/**
		 * generated serial version id
		 */
		private static final long serialVersionUID = -1936242255967870829L;
	}
}
/* vim: set ts=4 noexpandtab: */
