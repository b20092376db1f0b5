/*
 * Registers the generic cutter model under the id "GENERIC" and serves as its factory. It provides
 * the display name, a GenericCutterConstraints object for any classId, and new GenericCutter
 * instances that keep a reference to this type, plus a fixed identifier string for the P-Shop ID.
 */
package onyx.cutters.generic;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

//-------------------------------------------------------------------

public class GenericCutterType extends AbstractCutterType
{

//-------------------------------------------------------------------

   public GenericCutterType()
   {
      super("GENERIC");
   }

//-------------------------------------------------------------------

   public String getModelName() 
   {
      return GenericCutter.getString("generic_type_name");
   }

//-------------------------------------------------------------------

   public CutterConstraints createCutterConstraints(String classId)
   {
	// classId is not used, so every generic cutter gets the same constraint type.
	return new GenericCutterConstraints();
   }

//-------------------------------------------------------------------

   protected ICutter createNewCutter(String classId, File configFile)
   {
      // Passes this so that each cutter it creates can refer back to its type.
      return new GenericCutter(classId, configFile, this);
   }

//-------------------------------------------------------------------

public String getPShopID() 
{
	return "Generic Cutter";  
}

} //end GenericCutterType
