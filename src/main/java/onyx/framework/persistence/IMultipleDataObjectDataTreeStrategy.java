/*
 * Adds overloads to the tree strategy that load one tree from, or store it to, an array of data
 * objects.
 */
package onyx.framework.persistence;

import java.io.IOException;

/**
 * Load from and store to multiple IDataObjects.
 */
public interface IMultipleDataObjectDataTreeStrategy extends DataTree.IDataTreeStrategy {
	public String loadDataTree( IDataObject[] dataObjects, DataTree tree ) throws IOException, InvalidDataTree;
	public void storeDataTree( IDataObject[] dataObjects, DataTree tree ) throws IOException;
}
