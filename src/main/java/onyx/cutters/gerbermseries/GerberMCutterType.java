/*
 * Describes the flatbed Gerber M Series cutter type, creates XML-configured cutters, and hands out
 * constraints cached per cutter ID in a static table shared by all instances.
 */
package onyx.cutters.gerbermseries;

import java.io.File;
import java.util.Hashtable;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;
import onyx.cutters.xml.XMLCutter;

public class GerberMCutterType extends AbstractCutterType {
	
	private static final Hashtable<String, CutterConstraints> hashTable = new Hashtable<String, CutterConstraints>();

	public GerberMCutterType() {
		super("GERBERMSERIES");
	}

	@Override
	public String getModelName() {
		return "Gerber M Series";
	}

	@Override
	public CutterConstraints createCutterConstraints(String cutterId) {
		// Reuse matters because each new GerberMCutterConstraints advances the stored barcode
		// counter, so an ID gets its one object on the first request.
		if (hashTable.containsKey(cutterId))
			return hashTable.get(cutterId);
		CutterConstraints c = new GerberMCutterConstraints();
		hashTable.put(cutterId, c);
		return c;
	}

	public String getPShopID()
	{
		return "Gerber M Series";
	}
	
	@Override
	protected ICutter createNewCutter(String name, File conFigFile) {
		return new XMLCutter(name, conFigFile, this);
	}

	@Override
	public boolean isFlatbed() {
		return true;
	}
}
