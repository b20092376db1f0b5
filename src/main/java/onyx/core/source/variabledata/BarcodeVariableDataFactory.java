/*
 * Keeps one barcode string per integer index plus one BarcodeAnnotationProperties shared by every
 * index. getAnnotations turns the string at an index into a barcode annotation with those
 * properties. The copy constructor, getCopy and setProperties take their own copy of the
 * properties, and the copy constructor duplicates the map entries. configureProperties opens
 * BarcodeEditDialog on this factory's properties, previewing the data at a chosen index.
 */
package onyx.core.source.variabledata;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.utils.Resolution;

/**
 * VariableDataFactory which generically creates Barcodes
 *
 */
public class BarcodeVariableDataFactory implements IVariableDataFactory {

	/**
	 * Maps each index to its data; setVariableData never stores null or empty strings.
	 */
	private HashMap<Integer, String> barcodeData;
	private BarcodeAnnotationProperties properties;

	public BarcodeVariableDataFactory() {
		barcodeData = new HashMap<Integer, String>();
		properties = new BarcodeAnnotationProperties();
	}

	public BarcodeVariableDataFactory(BarcodeAnnotationProperties properties) {
		this();
		setProperties(properties);
	}

	public BarcodeVariableDataFactory(BarcodeVariableDataFactory copyFactory) {
		this();
		// Only indexes present in the source are copied, so the empty-string fallback of
		// getVariableData never lands in the map.
		int[] indexes = copyFactory.getVariableIndexes();
		for (int index : indexes) {
			this.barcodeData.put(index, copyFactory.getVariableData(index));
		}

		setProperties(copyFactory.properties);
	}

	public IVariableDataFactory getCopy() {
		return new BarcodeVariableDataFactory(this);
	}

	public Collection<Annotation> getAnnotations(int index,
			Resolution resolution, boolean ignoreAspect) {

		// Returns an empty collection for an unknown index; otherwise one element, which is null
		// when getAnnotation returns null.
		Collection<Annotation> annotations = new LinkedList<Annotation>();
		if (barcodeData == null || !barcodeData.containsKey(index))
			return annotations;
		annotations.add(properties.getAnnotation(barcodeData.get(index),
				resolution, ignoreAspect));
		return annotations;
	}

	public void setProperties(BarcodeAnnotationProperties props) {
		if (props != null) {
			// A null argument keeps the current properties; otherwise a private copy is stored.
			this.properties = new BarcodeAnnotationProperties(props);
		}
	}

	public IVariableDataFactory.IVariableDataProperty getProperties() {
		// Returns the live properties object, not a copy.
		return this.properties;
	}

	/**
	 * Should occur on EDT. This method will present UI for the user to set the
	 * barcode properties
	 * 
	 * @param previewBarcodeIndex
	 * @return if the changes in the dialog were accepted
	 */
	public boolean configureProperties(int previewBarcodeIndex) {

		// Stays null when the index has no data, so the dialog shows its localized sample text. On
		// accept the dialog writes straight into this factory's properties.
		String data = null;
		if (barcodeData != null && barcodeData.containsKey(previewBarcodeIndex)) {
			data = barcodeData.get(previewBarcodeIndex);
		}
		BarcodeEditDialog dialog = new BarcodeEditDialog(properties, VariableDataTool.getString( "properties_barcode" ), data);
		
		dialog.setVisible( true );
		
		if (dialog.acceptPressed()) {
			return true;
		}
		return false;
	}

	public void setVariableData(int index, String data) {
		// Negative indexes are ignored; null or empty data removes any existing entry instead of
		// storing it.
		if (index < 0)
			return;
		if (data != null && data.length() > 0) {
			barcodeData.put(index, data);
			return;
		}
		barcodeData.remove(index);
	}

	public void removeVariableData(int index) {
		barcodeData.remove(index);
		return;
	}

	public String getVariableData(int index) {
		String data = barcodeData.get(index);
		if (data == null) {
			// A missing index yields an empty string rather than null.
			return "";
		}
		return data;
	}

	public int[] getVariableIndexes() {
		// The order follows HashMap key iteration, which is not sorted.
		int[] indexes = new int[barcodeData.size()];
		Iterator<Integer> it = barcodeData.keySet().iterator();
		for (int i = 0; i < barcodeData.size(); i++) {
			indexes[i] = it.next();
		}
		return indexes;
	}

	public IVariableDataFactory.Type getType() {
		return IVariableDataFactory.Type.barcode;
	}

	public void copyVariableData(IVariableDataFactory fromFactory) {

		// Merges through setVariableData, so entries at other indexes stay, empty values delete
		// the matching entry, and negative indexes are skipped.
		int[] indexes = fromFactory.getVariableIndexes();
		for (Integer index : indexes) {
			setVariableData(index, fromFactory.getVariableData(index));
		}
	}

}
