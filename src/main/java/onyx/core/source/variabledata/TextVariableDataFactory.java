package onyx.core.source.variabledata;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import onyx.core.controls.dialogs.FontDialog;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Resolution;

/**
 * concrete implementation of {@link IVariableDataFactory} to support text
 * variable data.
 *
 */
public class TextVariableDataFactory implements IVariableDataFactory {

	
	/**
	 * Text per page number or index; only non-empty strings are kept, since setVariableData
	 * removes the key for null or empty text.
	 */
	private HashMap<Integer, String> stringData;
	
	
	private TextAnnotationProperties properties;
	
	
	public TextVariableDataFactory(TextAnnotationProperties properties) {
		
		// The no-arg constructor runs first so the map and default properties exist; setProperties
		// ignores null, leaving the defaults.
		this();
		setProperties(properties);
	}
	
	public TextVariableDataFactory() {
		
		stringData = new HashMap<Integer, String>();
		
		
		properties = new TextAnnotationProperties();
		
	}
	
	public TextVariableDataFactory(TextVariableDataFactory factory) {
		
		this();
		
		// Copies entry by entry into this object's own map, so later edits to either factory do
		// not affect the other.
		for(int id : factory.getVariableIndexes()) {
			stringData.put(id, factory.getVariableData(id));
		}
		
		setProperties(factory.properties);
	}
	
	@Override
	public IVariableDataFactory getCopy() {
		return new TextVariableDataFactory(this);
	}
	
	@Override
	public Collection<Annotation> getAnnotations(int pageNumber,
			Resolution resolution, boolean actualText) {
		
		Collection<Annotation> annots = new LinkedList<Annotation>();
		
		if(stringData != null && stringData.containsKey(pageNumber)) {
			// At most one annotation per page; a page without text yields an empty list, never
			// null.
			annots.add(properties.getAnnotation(stringData.get(pageNumber), resolution));
			return annots;
		}
		
		return annots;
	}

	/**
	 * set the text properties that shall be used for this text variabledata 
	 * @param properties
	 */
	public void setProperties(TextAnnotationProperties properties) {
		
		// Stores a copy, so later changes to the caller's object do not change this factory.
		if(properties != null)
			this.properties = new TextAnnotationProperties(properties);
	}
	
	/**
	 * gets the currently set properties used by this text variabledata 
	 */
	@Override
	public TextAnnotationProperties getProperties() {
		return properties;
	}
	
	/**
	 * opens a font dialog so the user can change the font which is used by
	 * this variabledata
	 * @param pageNumber is used to provide a sample text in the dialog. The sample
	 * text is generated from the source text data, which is contained in this
	 * object, for this page number.
	 * @return true if changes were committed
	 */
	@Override
	public boolean configureProperties(int pageNumber) {
		
		String text = null;
		
		if(stringData != null && stringData.containsKey(pageNumber))
			text = stringData.get(pageNumber);
		
		// The dialog receives the stored properties object itself, not a copy.
		FontDialog d = new FontDialog(OnyxApp.getOwningFrame(), properties);
		// Sample text stays null when this page has no stored text.
		d.setSampleText(text);
		d.setVisible(true);
		
		return d.okPressed();
	}
	
	@Override
	public void setVariableData(int index, String data) {
		
		//early out if not a valid page / index
		if(index < 0)
			return;
		
		//insert new data to the hashmap or delete
		//an existing key/value pair if data is null or empty
		if(data != null && data.length() > 0)
			stringData.put(index, data);
		else
			stringData.remove(index);
	}

	@Override
	public void removeVariableData(int index) {
		stringData.remove(index);
	}

	@Override
	public String getVariableData(int index) {
		
		String data = stringData.get(index);
		
		// A missing index reads as "", the same as text that was set empty and therefore removed.
		return data==null?"":data; 
	}

	@Override
	public int[] getVariableIndexes() {
		
		int[] ids = new int[stringData.size()];
		
		Iterator<Integer> iterator = stringData.keySet().iterator();
		
		// The key iterator and the array both hold size() entries, so next() never runs out; the
		// order follows the HashMap, not index order.
		for(int i=0; i<stringData.size(); i++) {
			ids[i] = iterator.next();
		}
		
		return ids;
	}

	@Override
	public IVariableDataFactory.Type getType() {
		
		return IVariableDataFactory.Type.text;
	}

	@Override
	public void copyVariableData(IVariableDataFactory factory) {
		
		//copy all variable data of the factory we got as parameter
		for(Integer id : factory.getVariableIndexes())
			setVariableData(id, factory.getVariableData(id));
	}

}
