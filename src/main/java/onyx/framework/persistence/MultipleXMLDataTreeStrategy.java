package onyx.framework.persistence;

import java.io.IOException;

/**
 * Will load from multiple XML sources.
 * Storing is NOT implemented (this NEVER stores to the original data object(s)).
 * Also, names of each input stream are lost, not sure how to keep track
 * of it in the tree. 
 */
public class MultipleXMLDataTreeStrategy implements IMultipleDataObjectDataTreeStrategy {
	
	private XMLDataTreeStrategy xmlStrategy;
	
	public MultipleXMLDataTreeStrategy() {
		xmlStrategy = new XMLDataTreeStrategy();
	}

	@Override
	public String loadDataTree( IDataObject[] dataObjects, DataTree tree ) throws IOException, InvalidDataTree {
		// Each source gets its own strategy and temporary tree, so parser state never carries over
		// between sources.
		XMLDataTreeStrategy[] strats = new XMLDataTreeStrategy[dataObjects.length];
		DataTree[] trees = new DataTree[dataObjects.length];
		// Load them in
		for ( int i = 0; i < strats.length; i++ ) {
			strats[i] = new XMLDataTreeStrategy();
			// The temporary tree reuses the destination tree's name; the name read from the file
			// is discarded.
			DataTree temp = new DataTree( tree.getName() );
			strats[i].loadDataTree( dataObjects[i], temp );
			trees[i] = temp;
		}
		
		// Flatten them
		for ( DataTree t : trees ) {
			// Merged in array order, so a later source overwrites nodes and attributes of the same
			// name from an earlier one.
			tree.addTree( t );
		}
		
		// Returns the destination tree's existing name, not any name read from the sources.
		return tree.getName();
	}

	@Override
	public void storeDataTree(IDataObject[] dataObjects, DataTree tree)
			throws IOException {
		// TODO Implement this		
		throw new IOException("Not implemented yet.");		
	}

	@Override
	public String loadDataTree(IDataObject dataObject, DataTree tree)
			throws IOException, InvalidDataTree {
		return xmlStrategy.loadDataTree( dataObject, tree );
	}

	@Override
	public void storeDataTree(IDataObject dataObject, DataTree tree)
			throws IOException {
		xmlStrategy.storeDataTree( dataObject, tree );		
	}

}
