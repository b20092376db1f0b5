/*
 * Handles PrintName by writing nothing for it and, on read, creating a new PrintName bound to the
 * PageManager given at construction, so a PrintName's own state is not kept across a save and
 * load.
 */
package onyx.preflight.xstreamconverters;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import onyx.preflight.job.PageManager;
import onyx.preflight.job.PrintName;

public class PrintNameConverter implements Converter {
	
	/**
	 * Passed to every PrintName that unmarshal creates.
	 */
	private PageManager manager;

	public PrintNameConverter(PageManager manager) {
		super();
		this.manager = manager;
	}

	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class c) {
		if (c != null && c.equals(PrintName.class)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Writes no content, so there is nothing for unmarshal to read back.
	 */
	public void marshal(Object object, HierarchicalStreamWriter writer,	MarshallingContext context) {
		
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		
		// Ignores the reader's content and returns a fresh PrintName tied to the stored manager.
		return new PrintName(this.manager);
	}
}
