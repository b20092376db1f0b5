/*
 * Wraps CutterConstraints in a node named after that class's simple name and leaves the content to
 * XStream's normal conversion. On read, it fills a fresh instance of the class given to the
 * constructor.
 */
package onyx.preflight.xstreamconverters;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import onyx.cutter.CutterConstraints;
import onyx.framework.utils.ErrorLog;

public class CutterConstraintsConverter implements Converter {
	
	/**
	 * When this is null, unmarshal reads nothing and returns null.
	 */
	private Class<?> instanceClass = null;
	
	public CutterConstraintsConverter(Class<?> ic) {
		super();
		this.instanceClass = ic;
	}
	
	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class c) {
		// Accepts CutterConstraints and any subclass of it, unlike an exact-class check.
		if (c != null && CutterConstraints.class.isAssignableFrom(c)) {
			return true;
		}
		return false;
	}
	
	public void marshal(Object object, HierarchicalStreamWriter writer,	MarshallingContext context) {
		writer.startNode(CutterConstraints.class.getSimpleName());
		context.convertAnother(object);
		writer.endNode();
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		CutterConstraints mark = null;
		if (instanceClass != null) {
			try {
				// Class.newInstance needs an accessible no-argument constructor. That failure, a
				// failed cast or a failed conversion is caught, only its message is logged, and
				// null is returned.
				mark = (CutterConstraints)context.convertAnother(instanceClass.newInstance(),instanceClass);
			} catch (Exception e) {
				ErrorLog.getInstance().logError(e.getMessage());
			}
		}
		return mark;
	}
}
