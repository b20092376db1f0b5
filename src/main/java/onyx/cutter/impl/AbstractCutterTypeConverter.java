/*
 * XStream converter for every AbstractCutterType subclass. It saves a cutter type as one
 * description element per cutter, and reads it back by creating the class named by the root
 * element and refilling its description list.
 */
package onyx.cutter.impl;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Iterator;

import onyx.framework.utils.ErrorLog;

class AbstractCutterTypeConverter implements Converter
{
	private static final String DESCRIPTION_ID = "description";
	final AbstractCutterType owner;
	
	AbstractCutterTypeConverter(AbstractCutterType cutterType)
	{
		owner = cutterType;
	}

	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
	{
		AbstractCutterType cutterType = (AbstractCutterType)source;
		// A null list writes a root element with no children.
		if(cutterType.cutterDescriptions != null)
		{
			Iterator<String> iter = cutterType.cutterDescriptions.iterator();
			while(iter.hasNext())
			{
				String desc = iter.next();
				writer.startNode(DESCRIPTION_ID);
				writer.setValue(desc);
				writer.endNode();
			}
		}
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
	{
		AbstractCutterType cutterType = null;
		try
		{
			String nodeName = reader.getNodeName();
			// This relies on XStream naming the root element with the fully qualified class name
			// when no alias is set. The class needs an accessible no-argument constructor.
			Class<?> theClass = Class.forName(nodeName);
			cutterType = (AbstractCutterType)theClass.newInstance();
			// The new instance takes the owner's paths, since these are not in the XML.
			cutterType.settingsDir = owner.settingsDir;
			cutterType.settingsFile = owner.settingsFile;
			while(reader.hasMoreChildren())
			{
				//will loop through all cutter descriptions
				reader.moveDown();
				String nodeValue = reader.getValue();
				// Repeated descriptions are kept once.
				if(!cutterType.cutterDescriptions.contains(nodeValue))
					cutterType.cutterDescriptions.add(reader.getValue());
				reader.moveUp();
			}
		}
		catch(Exception ex)
		{
			// On failure, the method returns null or a partly filled instance.
			ErrorLog.getInstance().logError(ex.getMessage());
		}
		
		return cutterType;
	}

	public boolean canConvert(Class classObject)
	{
		if(classObject != null && (AbstractCutterType.class.isAssignableFrom(classObject)))
		{
			return true;
		}
		return false;
	}

}
