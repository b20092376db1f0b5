package onyx.printer;

import java.util.LinkedHashMap;

import javax.swing.JComponent;

/**
 * Gives the details of a printer object (media, mode, mode data) for display: one component per
 * property, in display order, under the property's label.
 */
public interface IPropertyDetail
{
	public LinkedHashMap<String, JComponent> getPropertyDetails();
}
