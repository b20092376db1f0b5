/*
 * Describes a flatbed cutter type keyed "ARISTO" that reports port 9100 and builds XML cutters for
 * selected files, caching one constraints object per file string in a static table shared by all
 * instances.
 */
package onyx.cutters.summa;

import java.io.File;
import java.util.Hashtable;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;
import onyx.cutters.xml.XMLCutter;

public class AristoCutterType extends AbstractCutterType {
	
	private static final Hashtable<String, CutterConstraints> hashTable = new Hashtable<String, CutterConstraints>();

	public AristoCutterType() {
		super("ARISTO");
	}

	@Override
	public String getModelName() {
		return "Aristo Cutter";
	}

	@Override
	public CutterConstraints createCutterConstraints(String file) {
		// A file string seen before returns the same cached object, so every caller for that file
		// shares it; a null file makes Hashtable throw NullPointerException.
		if (hashTable.containsKey(file))
			return hashTable.get(file);
		
		SummaCutterConstraints cc = new SummaCutterConstraints();
		hashTable.put(file, cc);
		return cc;
	}

	@Override
	public String getPShopID() {
		return "Aristo Cutter";
	}

	@Override
	public int getPortNum() {
		return 9100;
	}

	protected ICutter createNewCutter(String name, File selectedFile) {
		return new XMLCutter(name, selectedFile, this);
	}

    @Override
    public boolean isFlatbed() {
        return true;
    }


}
