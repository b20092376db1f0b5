/*
 * Describes the Elitron cutter model: its model name, port 9100, non-flatbed layout, and factories
 * for cutters and their constraints. Constraints are cached by name in a static table shared by
 * every instance, so repeated requests for the same name return the same ElitronCutterConstraints
 * object.
 */
package onyx.cutters.elitron;

import java.io.File;
import java.util.Hashtable;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class ElitronCutterType extends AbstractCutterType{	
	private static Hashtable<String, CutterConstraints> hashTable = new Hashtable<String, CutterConstraints>();  	
	
	public ElitronCutterType(){		
		super("ELITRON"); //$NON-NLS-1$
	}
	
	public String getModelName(){
		return "Elitron Cutter";
	}
	
	public int getPortNum(){
		return 9100;
	}
	
	public boolean isFlatbed(){  
		return false;  
	}
	
	/**
	 * On a cache miss a new constraints object is created and stored, so later calls with that
	 * name take the first branch.
	 */
	public CutterConstraints createCutterConstraints(String name){
		if(hashTable.containsKey(name)){
			return hashTable.get(name);
		}
		else{
			ElitronCutterConstraints ellitron = new ElitronCutterConstraints(false,true);
			hashTable.put(name, ellitron);
			return ellitron;
		}
	}
	
	public String getPShopID(){  
		return "Elitron Cutter";  
	}  
	
	protected ICutter createNewCutter(String name, File folder){
		return new ElitronCutter(name,folder,this);
	}
}

/* vim: set ts=4 noexpandtab: */
